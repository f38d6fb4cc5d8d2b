package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** GridFS menu "Copy Bucket": copies the buckets selected in the tree. */
class GridFsCopyListener extends SelectionAdapter {

    final MainMenu menu;

    GridFsCopyListener(MainMenu menu) {
        this.menu = menu;
    }

    /**
     * Copies the buckets selected in the tree at click time; the event is not used.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        menu.appWindow.getTreeView().copyBuckets();
    }
}
