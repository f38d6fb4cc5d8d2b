/*
 * Enables the auto-download checkbox of a GeneralPreferencesPage2 only while its update-check
 * checkbox, which commercial users see, is checked.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoDownloadToggleListener extends SelectionAdapter {
	final GeneralPreferencesPage2 page;
	AutoDownloadToggleListener(GeneralPreferencesPage2 page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		page.autoDownloadButton.setEnabled(page.checkUpdatesButton.getSelection());
	}
}
