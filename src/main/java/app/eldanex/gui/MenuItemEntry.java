/*
 * Describes a single push item. populate creates the item in the given menu with its label,
 * enabled state, optional accelerator and a listener that runs the action.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ExtendedMenuItem;

class MenuItemEntry implements MenuEntry {
	private final String label;
	private final boolean enabled;
	private final int accelerator;
	final Runnable action;

	public MenuItemEntry(String label, boolean enabled, int accelerator, Runnable action) {
		this.label = label;
		this.enabled = enabled;
		this.accelerator = accelerator;
		this.action = action;
	}

	@Override
	public void populate(Menu parentMenu) {
		MenuItem item = new ExtendedMenuItem(parentMenu, SWT.NONE);
		item.setText(label);
		item.setEnabled(enabled);
		// SWT.NONE is zero and serves as the "no accelerator" value, so such items get no
		// shortcut.
		if (accelerator != SWT.NONE) {
			item.setAccelerator(accelerator);
		}
		item.addSelectionListener(new MenuItemSelectionListener(this));
	}

}
