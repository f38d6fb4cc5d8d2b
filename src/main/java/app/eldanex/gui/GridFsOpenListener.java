package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** GridFS menu "Open GridFS View": opens the bucket selected in the tree. */
class GridFsOpenListener extends SelectionAdapter {

    final MainMenu menu;

    GridFsOpenListener(MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Opens the tree's selected source at click time; the event is not used.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.appWindow.getTreeView().openSelectedSource();
    }
}
