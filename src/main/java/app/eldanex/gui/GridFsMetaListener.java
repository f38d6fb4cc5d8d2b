package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** GridFS menu "Edit Meta Data": acts on the GridFS view that is the active tab. */
class GridFsMetaListener extends SelectionAdapter {

    final MainMenu menu;

    GridFsMetaListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        GridFsView view = menu.appWindow.findGridFsView(menu.session);
        // No GridFS view as the active tab means the click is ignored; the view itself checks the
        // selection.
        if (view != null) {
            view.editMetadata();
        }
    }
}
