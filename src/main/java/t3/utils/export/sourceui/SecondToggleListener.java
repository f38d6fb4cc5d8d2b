/*
 * Handles the array checkbox of a JSON export page. It keeps array and commas output mutually
 * exclusive in both the buttons and the export settings, then refreshes the preview and runs the
 * page's deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondToggleListener extends SelectionAdapter
  {
    final JsonExportPage owner;

    SecondToggleListener(final JsonExportPage owner)
      {
        this.owner = owner;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        // turn off commas mode
        if (this.owner.arrayButton.getSelection()) {
          this.owner.commasButton.setSelection(false);
          this.owner.export.setCommasBetweenDocuments(false);
        }

        // change array mode
        final boolean arraySelected = this.owner.arrayButton.getSelection();
        this.owner.export.setExportAsArray(arraySelected);

        // update preview
        this.owner.updatePreview();
        this.owner.deferredCallback.run();
      }
  }
