/*
 * Menu entry that passes the parent menu to a stored consumer, which lets callers add any items
 * they like when the menu is populated.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

class ConsumerMenuEntry implements MenuEntry {
	private final Consumer<Menu> consumer;

	public ConsumerMenuEntry(Consumer<Menu> consumer) {
		this.consumer = consumer;
	}

	@Override
	public void populate(Menu parentMenu) {
		consumer.accept(parentMenu);
	}
}
