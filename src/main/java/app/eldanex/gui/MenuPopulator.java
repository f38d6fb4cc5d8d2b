/*
 * Builds SWT menu items from a MenuBuilder's sections. It can also empty a menu by disposing every
 * item the menu holds.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuPopulator {

	public static void clearMenu(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
	}

	public static void populateMenu(Menu rootMenu, MenuBuilder builder) {
		populateSections(rootMenu, builder.menuSections);
	}

	private static void populateSections(Menu parentMenu, List<List<MenuEntry>> sections) {
		// Empty sections are dropped first so that separators fall only between sections that have
		// entries. For example, sections [a], [], [b, c] produce a, separator, b, c.
		List<List<MenuEntry>> filteredSections = sections.stream().filter(section -> !section.isEmpty()).collect(Collectors.toList());
		for (int sectionIndex = 0; sectionIndex < filteredSections.size(); sectionIndex++) {
			if (sectionIndex > 0) {
				new MenuItem(parentMenu, SWT.SEPARATOR);
			}
			for (MenuEntry entry : filteredSections.get(sectionIndex)) {
				entry.populate(parentMenu);
			}
		}
	}

}
