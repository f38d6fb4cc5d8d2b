package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the pipeline as an aggregate command to the clipboard.
 */
class CopyQueryListener extends SelectionAdapter {
    final AggregationBuilder owner;

    CopyQueryListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Building the command and writing the clipboard both happen in the owner.
        owner.copyQuery();
    }
}
