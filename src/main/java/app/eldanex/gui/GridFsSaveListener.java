package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** GridFS menu "Save To Disk": acts on the GridFS view that is the active tab. */
class GridFsSaveListener extends SelectionAdapter {

    final MainMenu menu;

    GridFsSaveListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GridFsView view = menu.appWindow.findGridFsView(menu.session);
        // No GridFS view as the active tab means the click is ignored; the view asks for the
        // target folder.
        if (view != null) {
            view.saveToDisk();
        }
    }
}
