/*
 * Toolbar handler that copies the aggregation query text to the clipboard by calling the owning
 * composite's copyQueryText on each click.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyAggregationListener extends SelectionAdapter
  {
    final ExportSourceComposite owner;

    CopyAggregationListener(final ExportSourceComposite owner)
      {
        this.owner = owner;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        this.owner.copyQueryText();
      }
  }
