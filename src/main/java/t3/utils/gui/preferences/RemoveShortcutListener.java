/*
 * Context-menu handler bound to one key combination of one action. Selecting it removes just that
 * binding from the page's working keymap and refreshes the action's row.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.KeyCombination;
import t3.utils.help.UiAction;

class RemoveShortcutListener extends SelectionAdapter {

    /**
     * KeymapPage creates one instance per existing binding while it builds the menu, so each item
     * removes only the combination captured here.
     */
    RemoveShortcutListener(KeymapPage page, Object selectedData, KeyCombination keyBinding, TreeViewer treeViewer) {
        super();
        this.page = page;
        this.element = selectedData;
        this.shortcut = keyBinding;
        this.viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.page.keymap.removeBinding((UiAction) this.element, this.shortcut);
        this.viewer.refresh(this.element);
    }

    final Object element;
    final KeyCombination shortcut;
    final TreeViewer viewer;
    final KeymapPage page;
}
