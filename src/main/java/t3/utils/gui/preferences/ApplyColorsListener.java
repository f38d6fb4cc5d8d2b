/*
 * Calls the owning preferences page's validate each time the control it listens to is selected.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyColorsListener extends SelectionAdapter {
	final GeneralPreferencesPage owner;
	ApplyColorsListener(GeneralPreferencesPage owner) {
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.validate();
	}
}
