package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Replaces the pipeline with the aggregate query on the clipboard.
 */
class PasteQueryListener extends SelectionAdapter {
    final AggregationBuilder owner;

    PasteQueryListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Parsing the clipboard text and handling bad input are the owner's job.
        owner.pasteQuery();
    }
}
