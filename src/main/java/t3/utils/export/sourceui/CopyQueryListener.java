/*
 * Toolbar handler for find queries; each click calls the owner's copyQuery, which checks the query
 * panel for parse errors before copying anything.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter
  {
    final ExportSourceComposite owner;

    CopyQueryListener(final ExportSourceComposite owner)
      {
        this.owner = owner;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        this.owner.copyQuery();
      }
  }
