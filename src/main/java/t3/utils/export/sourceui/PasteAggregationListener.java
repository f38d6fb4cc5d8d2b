/*
 * Toolbar handler that reads the clipboard text and passes it to the owner's pasteAggregation,
 * together with the connection id and database name of the source captured when the toolbar was
 * built. Parsing, the collection choice and error display all happen in the owner.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ClipboardSource;
import t3.utils.export.source.AggregateQuerySource;

class PasteAggregationListener extends SelectionAdapter
  {
    final AggregateQuerySource source;
    final ExportSourceComposite owner;

    PasteAggregationListener(final ExportSourceComposite owner, final AggregateQuerySource source)
      {
        this.owner = owner;
        this.source = source;
      }

    @Override
    public void widgetSelected(final SelectionEvent e)
      {
        // grab the value from the clipboard
        final String queryText = ClipboardSource.getInstance()
                .getText();
        this.owner.pasteAggregation(this.source.getConnectionId(), this.source.getDatabaseName(), queryText);
      }
  }
