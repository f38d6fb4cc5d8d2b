package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the bar of a collapsed panel shows both panels again.
 */
class CollapseListener extends MouseAdapter {
    final StageEditor owner;
    final int index;

    CollapseListener(StageEditor owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        owner.resetSplit(index);
    }
}
