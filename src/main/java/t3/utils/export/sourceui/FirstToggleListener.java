/*
 * Handles the commas checkbox of a JSON export page. It keeps commas and array output mutually
 * exclusive in both the buttons and the export settings, then refreshes the preview and runs the
 * page's deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstToggleListener extends SelectionAdapter
  {
    final JsonExportPage owner;

    FirstToggleListener(final JsonExportPage owner)
      {
        this.owner = owner;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        // turn off array mode
        if (this.owner.commasButton.getSelection()) {
          this.owner.arrayButton.setSelection(false);
          this.owner.export.setExportAsArray(false);
        }

        // change commas mode
        final boolean commasSelected = this.owner.commasButton.getSelection();
        this.owner.export.setCommasBetweenDocuments(commasSelected);

        // update preview
        this.owner.updatePreview();
        this.owner.deferredCallback.run();
      }
  }
