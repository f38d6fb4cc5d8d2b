package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Includes the stage in the pipeline or leaves it out, as the check box says.
 */
class IncludeToggleListener extends SelectionAdapter {
    final StageEditor owner;

    IncludeToggleListener(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the box after the click, so the new state is passed, not the old one.
        owner.setIncluded(owner.includeButton.getSelection());
    }
}
