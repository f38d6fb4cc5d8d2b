package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the statistics popup of the node the mouse rests on, and closes it when the mouse leaves
 * the tree.
 */
class TreeMouseTrackListener extends MouseTrackAdapter {

    final ConnectionTreeView owner;

    TreeMouseTrackListener(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        // A hover fires only after the mouse rests; the event's position is passed on to pick the
        // node.
        owner.showStatsPopup(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        owner.hideStatsPopup();
    }
}
