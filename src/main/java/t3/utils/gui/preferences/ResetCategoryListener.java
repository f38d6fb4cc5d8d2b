/*
 * Context-menu handler for a category row. It resets each action from UiAction.actionsInCategory
 * to its default bindings in the page's working keymap. The whole tree is then refreshed, because
 * several rows may change.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.ActionCategory;
import t3.utils.help.UiAction;

class ResetCategoryListener extends SelectionAdapter {

    ResetCategoryListener(KeymapPage page, Object selectedData, TreeViewer treeViewer) {
        super();
        this.page = page;
        this.element = selectedData;
        this.viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (UiAction action : UiAction.actionsInCategory((ActionCategory) this.element)) {
            this.page.keymap.resetBindings(action);
        }
        this.viewer.refresh();
    }

    final Object element;
    final TreeViewer viewer;
    final KeymapPage page;
}
