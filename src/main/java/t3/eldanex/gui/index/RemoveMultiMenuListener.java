/*
 * Rebuilds the multi-field table's context menu on each showing: one Remove Field item, bound to
 * the general remove shortcut, enabled only while that table has a selection.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.ExtendedMenuItem;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.UiAction;

class RemoveMultiMenuListener extends MenuAdapter {

		/**
		 * Package-visible so the item listener can call back into the tab.
		 */
		final IndexEditor tab;
		private final Menu menu;
		
		RemoveMultiMenuListener(IndexEditor tab, Menu menu) {
			this.tab = tab;
			this.menu = menu;
		}
		
		@Override
		public void menuShown(MenuEvent e) {
			
			//dispose of any items previously added to the context menu
			for (MenuItem item : menu.getItems()) {
				// Disposing first keeps the menu at a single item and a single listener however
				// often it is opened.
				item.dispose();
			}
			
			ExtendedMenuItem removeItem = new ExtendedMenuItem(menu, SWT.NONE);
			removeItem.setText("Remove Field");
			ShortcutHelper.bindAccelerator(removeItem, UiAction.GENERAL_REMOVE_ITEM);
		
			//see if there is currently a selection
			TableItem[] selected = tab.multiFieldTable.getSelection();
			removeItem.setEnabled(selected != null && selected.length > 0);
			
			removeItem.addSelectionListener(new RemoveMultiItemListener(this));
		}
		
	}
