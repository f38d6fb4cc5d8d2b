/*
 * One piece of a menu, which adds its items to the given parent menu.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

interface MenuEntry {
	void populate(Menu parentMenu);
}
