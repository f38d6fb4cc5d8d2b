/*
 * Gives a Text field a pop-up menu whose items call the field's own cut, copy, paste and
 * select-all methods.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * The Cut/Copy/Paste/Select All menu of a text field.
 */
public final class GlobalTextContextMenu {

    private GlobalTextContextMenu() {
    }

    public static void install(Text text) {
        Menu menu = new Menu(text);
        // The ampersand marks the item's mnemonic letter, t for Cut.
        item(menu, "Cu&t", text::cut);
        item(menu, "&Copy", text::copy);
        item(menu, "&Paste", text::paste);
        new MenuItem(menu, SWT.SEPARATOR);
        item(menu, "Select &All", text::selectAll);
        text.setMenu(menu);
    }

    private static void item(Menu menu, String label, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(label);
        item.addListener(SWT.Selection, e -> action.run());
    }
}
