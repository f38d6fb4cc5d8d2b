/*
 * Enables the show-on-startup checkbox only while the Quickstart checkbox is checked, matching the
 * initial state set in createControl.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class QuickstartToggleListener extends SelectionAdapter {
	final GeneralPreferencesPage2 page;
	QuickstartToggleListener(GeneralPreferencesPage2 page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		this.page.quickstartOnStartupButton.setEnabled(this.page.quickstartButton.getSelection());
	}
}
