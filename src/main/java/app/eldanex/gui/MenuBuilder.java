/*
 * Collects menu entries into ordered sections for MenuPopulator, which turns them into SWT items
 * with separators between sections. Every add call goes into the section that was started most
 * recently.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;

public class MenuBuilder {
	final List<List<MenuEntry>> menuSections = new ArrayList<List<MenuEntry>>();
	private List<MenuEntry> currentSection = new ArrayList<MenuEntry>();

	/**
	 * The first section is registered right away, so entries added before any startNewSection call
	 * still appear.
	 */
	public MenuBuilder() {
		menuSections.add(currentSection);
	}

	public void addItem(String label, boolean enabled, int accelerator, Runnable action) {
		currentSection.add(new MenuItemEntry(label, enabled, accelerator, action));
	}

	public void addEnabledItem(String label, Runnable action) {
		addItem(label, true, SWT.NONE, action);
	}

	public void addItemWithState(String label, boolean enabled, Runnable action) {
		addItem(label, enabled, SWT.NONE, action);
	}

	public void addItemWithAccelerator(String label, int accelerator, Runnable action) {
		addItem(label, true, accelerator, action);
	}

	public void addCustomEntry(Consumer<Menu> configurator) {
		currentSection.add(new ConsumerMenuEntry(configurator));
	}

	/**
	 * Empty sections are skipped during population, so calling this twice in a row adds no extra
	 * separator.
	 */
	public void startNewSection() {
		this.currentSection = new ArrayList<MenuEntry>();
		menuSections.add(currentSection);
	}

}
