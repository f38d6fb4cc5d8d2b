/*
 * A single check box seeded from AppSettings.isSavePasswords, with a wrapping note below it.
 * validate copies the box's state back and always returns null, so this page never blocks OK.
 * createControl must run first, because validate reads the button it creates.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.settings.AppSettings;

/**
 * Whether the passwords of connections are saved, encrypted, with the connections.
 */
class PasswordsPage implements PreferencesPage {
	private Button saveButton;

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
		saveButton = new Button(composite, SWT.CHECK);
		saveButton.setText("Save connection passwords (encrypted for the current user)");
		saveButton.setSelection(AppSettings.getInstance().isSavePasswords());
		new Label(composite, SWT.WRAP).setText("When unchecked, passwords are asked for on every connect.");
		return composite;
	}

	@Override
	public ApplyResult validate() {
		// The setting is written only here, so ticking or clearing the box stores nothing until
		// the page is validated.
		AppSettings.getInstance().setSavePasswords(saveButton.getSelection());
		return null;
	}
}
