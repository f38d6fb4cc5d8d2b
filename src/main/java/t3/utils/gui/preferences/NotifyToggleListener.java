/*
 * Enables the auto-download checkbox only while the notify checkbox, which non-commercial users
 * see, is checked.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NotifyToggleListener extends SelectionAdapter {
	final GeneralPreferencesPage2 page;
	NotifyToggleListener(GeneralPreferencesPage2 page) {
		this.page = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		page.autoDownloadButton.setEnabled(page.notifyButton.getSelection());
	}
}
