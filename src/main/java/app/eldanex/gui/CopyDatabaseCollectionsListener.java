/*
 * Menu selection handler that passes the click to the connection tree view, which copies its
 * database collections. The tree view is fetched on each click.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDatabaseCollectionsListener extends SelectionAdapter {
    final MainMenu owner;


    CopyDatabaseCollectionsListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getTreeView().copyDatabaseCollections();
    }
}
