package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Composite;

/**
 * One tab of the Preferences dialog. A page builds itself in createControl or createContents, and
 * takes over its values in validate, performApply or saveSettings; each default leads to the other
 * form, so a page implements one of each pair.
 */
public interface PreferencesPage {
	default Composite createControl(Composite parent) {
		Composite page = createContents(parent);
		loadSettings();
		return page;
	}
	default Composite createContents(Composite parent) {
		return createControl(parent);
	}
	/** Fills the page's widgets from the settings, after they are built. */
	default void loadSettings() {
	}
	default void refresh() {
	}
	/**
	 * A non-null result stops OK, and the dialog shows it to the user.
	 */
	default ApplyResult validate() {
		ApplyResult result = performApply();
		return result != null ? result : saveSettings();
	}
	default ApplyResult validateDeferred() {
		return null;
	}
	/** Writes the page's values to the settings; a non-null result reports a problem. */
	default ApplyResult performApply() {
		return null;
	}
	default ApplyResult saveSettings() {
		return null;
	}
	default void dispose() {
	}
}
