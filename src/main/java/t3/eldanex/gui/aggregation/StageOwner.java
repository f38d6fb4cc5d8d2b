/*
 * Refills a shared menu each time it opens: old items are disposed, then a Format Code item and a
 * separator are added, followed by whatever StageEditor.buildContextMenu appends for the editor's
 * builder and stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the context menu of a stage's specification editor each time it opens.
 */
public class StageOwner extends MenuAdapter {
    final StageEditor editor;
    private final Menu menu;

    StageOwner(StageEditor editor, Menu menu) {
        this.editor = editor;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing first stops items piling up, because the same menu is filled again on every
        // show.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem format = new MenuItem(menu, SWT.PUSH);
        format.setText("&Format Code");
        format.addSelectionListener(new ExecuteListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        StageEditor.buildContextMenu(menu, editor.builder, editor.stage);
    }
}
