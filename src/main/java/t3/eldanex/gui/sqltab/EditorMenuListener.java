/*
 * Extends the editor's existing context menu each time it opens. It removes the items it added the
 * time before, then adds a separator plus run, explain and toggle-comment commands; the run and
 * explain labels depend on whether text is selected at that moment.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the run, explain and comment commands to the editor's context menu when it opens; the
 * texts follow the selection.
 */
final class EditorMenuListener extends MenuAdapter {
    /**
     * Data key that marks the items this listener created, so they can be told apart from the
     * menu's other entries.
     */
    private static final String OWN = "sqlTabItem";
    private final SqlTab tab;
    private final Menu menu;

    EditorMenuListener(SqlTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Only marked items are disposed, so other entries in the menu stay while repeated
        // openings add no duplicates.
        for (MenuItem item : menu.getItems()) {
            if (item.getData(OWN) != null) {
                item.dispose();
            }
        }
        boolean selection = tab.hasSelection();
        add(SWT.SEPARATOR, null, null);
        add(SWT.PUSH, selection ? "Run selected SQL statement" : "Run SQL statement at cursor", tab::runQuery);
        add(SWT.PUSH, selection ? "Explain selected SQL statement" : "Explain SQL statement at cursor", tab::explainQuery);
        add(SWT.PUSH, "Toggle comment", tab::commentSelection);
    }

    private void add(int style, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, style);
        item.setData(OWN, Boolean.TRUE);
        // A null text stands for the separator, which gets neither a label nor a listener.
        if (text != null) {
            item.setText(text);
            item.addListener(SWT.Selection, event -> action.run());
        }
    }
}
