/*
 * Runs the entry's action when its menu item is selected. The action is read from the entry at
 * that moment and must be non-null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuItemSelectionListener extends SelectionAdapter {
	final MenuItemEntry entry;

	MenuItemSelectionListener(MenuItemEntry entry) {
		super();
		this.entry = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		entry.action.run();
	}
}
