/*
 * Adjusts the GridFS menu each time it is shown, so the items always match the state at that
 * moment. The bucket items (Open, Copy Bucket, Drop Bucket) need an active session, a focused
 * connection tree and the matching flag in the tree's bucket menu state. The file items follow the
 * GridFS view found for the session: Add File(s) only needs that view, and the other file items
 * also need at least one selected row.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Enables the GridFS menu: the bucket items follow the tree selection, the file items the
 * GridFS view that is the active tab and its selection.
 */
class GridFsMenuListener extends MenuAdapter {

    final MainMenu menu;
    final MenuItem open;
    final MenuItem viewFile;
    final MenuItem renameFile;
    final MenuItem editMeta;
    final MenuItem saveToDisk;
    final MenuItem removeFiles;
    final MenuItem addFiles;
    final MenuItem copyBucket;
    final MenuItem dropBucket;
    final Menu submenu;

    GridFsMenuListener(MainMenu menu, MenuItem open, MenuItem viewFile, MenuItem renameFile, MenuItem editMeta,
            MenuItem saveToDisk, MenuItem removeFiles, MenuItem addFiles, MenuItem copyBucket, MenuItem dropBucket,
            Menu submenu) {
        this.menu = menu;
        this.open = open;
        this.viewFile = viewFile;
        this.renameFile = renameFile;
        this.editMeta = editMeta;
        this.saveToDisk = saveToDisk;
        this.removeFiles = removeFiles;
        this.addFiles = addFiles;
        this.copyBucket = copyBucket;
        this.dropBucket = dropBucket;
        this.submenu = submenu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        boolean active = menu.isSessionActive();
        MenuState bucket = menu.appWindow.getTreeView().getBucketMenuState();
        // Bucket items count only while the tree has focus, so with a GridFS tab focused instead,
        // Open, Copy and Drop stay disabled even if a bucket is selected.
        boolean tree = active && menu.appWindow.getTreeView().isFocused();
        open.setEnabled(tree && bucket.openGridFs);
        copyBucket.setEnabled(tree && bucket.copy);
        dropBucket.setEnabled(tree && bucket.drop);
        // With no active session, no lookup is made and the view is null. For example, a view that
        // is open with no rows selected leaves only Add File(s) enabled among the file items.
        GridFsView view = active ? menu.appWindow.findGridFsView(menu.session) : null;
        boolean files = view != null && view.hasSelection();
        viewFile.setEnabled(files);
        renameFile.setEnabled(files);
        editMeta.setEnabled(files);
        saveToDisk.setEnabled(files);
        removeFiles.setEnabled(files);
        addFiles.setEnabled(view != null);
    }
}
