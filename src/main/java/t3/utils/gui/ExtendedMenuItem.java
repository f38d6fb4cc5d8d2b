package t3.utils.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item that can show its accelerator after its label (the part after a tab, as SWT
 * expects), so a shortcut handled elsewhere still appears in the menu. getText returns the label
 * alone.
 */
public class ExtendedMenuItem extends MenuItem {

    /**
     * Kept apart from the shown text so getText returns the label without the shortcut.
     */
    private String label = "";
    private boolean showAccelerator;

    public ExtendedMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    public ExtendedMenuItem(Menu parent, int style, int index) {
        super(parent, style, index);
    }

    public ExtendedMenuItem(Menu parent, int style, boolean applyDefaults) {
        // This form has no index, so the item is appended at the end of the menu.
        super(parent, style);
        if (applyDefaults) {
            applyDefaults();
        }
    }

    /** One push item with its text and selection handler. */
    public static MenuItem create(String text, Menu menu, Listener onSelect) {
        ExtendedMenuItem item = new ExtendedMenuItem(menu, SWT.PUSH, true);
        item.setText(text);
        item.addListener(SWT.Selection, onSelect);
        return item;
    }

    /** Shows the accelerator after the label from now on. */
    public void applyDefaults() {
        showAccelerator = true;
        refreshText();
    }

    @Override
    public void setText(String text) {
        label = text;
        refreshText();
    }

    @Override
    public String getText() {
        return label;
    }

    @Override
    public void setAccelerator(int accelerator) {
        // The accelerator is set first so refreshText reads the new value.
        super.setAccelerator(accelerator);
        refreshText();
    }

    public void setAccelerator(int accelerator, boolean show) {
        // The flag is set first because setAccelerator refreshes the text with it.
        showAccelerator = show;
        setAccelerator(accelerator);
    }

    private void refreshText() {
        int accelerator = getAccelerator();
        // With Save as label and Ctrl+S as accelerator, the text becomes "Save\tCtrl+S". A zero
        // accelerator or a hidden one gives the label alone.
        super.setText(showAccelerator && accelerator != 0 ? label + "\t" + Action.convertAccelerator(accelerator) : label);
    }

    @Override
    protected void checkSubclass() {
    }
}
