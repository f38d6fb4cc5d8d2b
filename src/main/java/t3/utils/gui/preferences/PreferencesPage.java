package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

public interface PreferencesPage {
	Composite createControl(Composite parent);
	default void refresh() {
	}
	/**
	 * A non-null result stops OK, and the dialog shows it to the user.
	 */
	default ApplyResult validate() {
		return null;
	}
	default ApplyResult validateDeferred() {
		return null;
	}
}
