package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click in the tree closes the statistics popup, so it does not cover the menu or the node.
 */
class TreeMouseListener extends MouseAdapter {

    final ConnectionTreeView owner;

    TreeMouseListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // mouseDown fires for any button, so a right click also closes the popup.
        owner.hideStatsPopup();
    }
}
