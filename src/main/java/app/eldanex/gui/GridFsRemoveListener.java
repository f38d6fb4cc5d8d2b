package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** GridFS menu "Remove File(s)": acts on the GridFS view that is the active tab. */
class GridFsRemoveListener extends SelectionAdapter {

    final MainMenu menu;

    GridFsRemoveListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GridFsView view = menu.appWindow.findGridFsView(menu.session);
        // Without a GridFS view as the active tab nothing happens; the view asks for confirmation
        // before deleting.
        if (view != null) {
            view.removeFiles();
        }
    }
}
