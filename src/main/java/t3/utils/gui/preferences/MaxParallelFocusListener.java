package t3.utils.gui.preferences;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Selects the whole number when the field gains focus, so typing replaces it.
 */
class MaxParallelFocusListener extends FocusAdapter {
	final BackgroundPreferencesPage page;

	MaxParallelFocusListener(BackgroundPreferencesPage page) {
		this.page = page;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Reads the page's field on every focus rather than one captured when the listener was
		// made.
		page.maxParallelText.selectAll();
	}
}
