/*
 * Context-menu handler for the "Add shortcut" item on an action row. It forwards the stored
 * element to the page's shortcut editor.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.help.UiAction;

class AddShortcutListener extends SelectionAdapter {

    AddShortcutListener(KeymapPage page, Object selectedData, TreeViewer treeViewer) {
        super();
        this.page = page;
        this.element = selectedData;
        this.viewer = treeViewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The cast to UiAction holds because KeymapPage attaches this listener only when the
        // selected row is an action. The panel's shell becomes the dialog parent, and editShortcut
        // does the conflict handling and the row refresh.
        this.page.editShortcut((UiAction) this.element, this.page.panel.getShell(), this.viewer);
    }

    final Object element;
    final TreeViewer viewer;
    final KeymapPage page;
}
