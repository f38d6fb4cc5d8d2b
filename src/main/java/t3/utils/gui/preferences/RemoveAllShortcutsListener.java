/*
 * Context-menu handler for the "Remove all" item on an action row. It clears every binding of that
 * action in the page's working keymap, then refreshes only that row. The shortcut column then
 * shows an empty string.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.UiAction;

class RemoveAllShortcutsListener extends SelectionAdapter {

    RemoveAllShortcutsListener(KeymapPage page, Object selectedData, TreeViewer treeViewer) {
        super();
        this.page = page;
        this.element = selectedData;
        this.viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.page.keymap.clearBindings((UiAction) this.element);
        this.viewer.refresh(this.element);
    }

    final Object element;
    final TreeViewer viewer;
    final KeymapPage page;
}
