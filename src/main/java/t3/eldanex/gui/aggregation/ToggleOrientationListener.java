package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the stage input and output between side by side and stacked.
 */
class ToggleOrientationListener extends SelectionAdapter {
    final StageEditor owner;

    ToggleOrientationListener(StageEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The orientation lives in the editor; this listener keeps no state and only forwards the
        // click.
        owner.toggleOrientation();
    }
}
