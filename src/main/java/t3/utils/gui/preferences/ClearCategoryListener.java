/*
 * Context-menu handler for a category row. It removes every binding from each action that
 * UiAction.actionsInCategory returns for that category, working on the page's working keymap.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.ActionCategory;
import t3.utils.help.UiAction;

class ClearCategoryListener extends SelectionAdapter {

    ClearCategoryListener(KeymapPage page, Object selectedData, TreeViewer treeViewer) {
        super();
        this.page = page;
        this.element = selectedData;
        this.viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (UiAction action : UiAction.actionsInCategory((ActionCategory) this.element)) {
            this.page.keymap.clearBindings(action);
        }
        // The whole tree is refreshed rather than one row, because several action rows can change
        // at once. The refresh makes their shortcut columns show the emptied bindings.
        this.viewer.refresh();
    }

    final Object element;
    final TreeViewer viewer;
    final KeymapPage page;
}
