/*
 * Toolbar handler that opens a find query file through the owner's openFile; the captured source
 * supplies only the connection id and database name used when applying the text.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.source.ExportSource;

class OpenFindListener extends SelectionAdapter
  {
    final ExportSource source;
    final ExportSourceComposite owner;

    OpenFindListener(final ExportSourceComposite owner, final ExportSource source)
      {
        this.owner = owner;
        this.source = source;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        this.owner.openFile(QueryAction.FIND, this.source);
      }
  }
