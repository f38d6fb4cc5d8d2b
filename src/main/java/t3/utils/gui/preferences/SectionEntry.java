/*
 * Ties a section to its page and to that page's composite, which stays null until the dialog
 * builds it.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

class SectionEntry {
	final PreferencesSection section;
	final PreferencesPage page;
	Composite pageComposite = null;
	public SectionEntry(PreferencesSection section, PreferencesPage page) {
		this.section = section;
		this.page = page;
	}
}
