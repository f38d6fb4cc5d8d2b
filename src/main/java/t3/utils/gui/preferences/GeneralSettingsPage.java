/*
 * Builds a two-column form with one read-only view combo and four full-width check boxes, each
 * seeded from AppSettings. validate writes every control's state straight back to AppSettings and
 * returns null, meaning no error. createControl must run before validate, because validate reads
 * the widgets that createControl creates.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.docsview.DocsViewMode;
import t3.utils.settings.AppSettings;

/**
 * General settings: how results show first, tab titles, the query options and what opens at
 * start.
 */
class GeneralSettingsPage implements PreferencesPage {
	private Combo viewCombo;
	private Button dbInTabsButton;
	private Button queryOptionsButton;
	private Button restoreTabsButton;
	private Button connectionManagerButton;

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
		AppSettings settings = AppSettings.getInstance();
		new Label(composite, SWT.NONE).setText("Default result view:");
		viewCombo = new Combo(composite, SWT.READ_ONLY);
		for (DocsViewMode mode : DocsViewMode.values()) {
			// Entries are added in values() order, so each combo index equals the mode's ordinal.
			// A mode named TREE, for example, is shown as "Tree".
			viewCombo.add(mode.name().charAt(0) + mode.name().substring(1).toLowerCase());
		}
		// Selecting by ordinal relies on that same one-to-one order, so the stored default view
		// appears selected.
		viewCombo.select(settings.getDefaultView().ordinal());
		dbInTabsButton = check(composite, "Show the database name in collection tab titles", settings.isShowDbInTabs());
		queryOptionsButton = check(composite, "Show projection, sort, skip and limit in new collection tabs", settings.isShowQueryOptions());
		restoreTabsButton = check(composite, "Restore the open tabs on start", settings.isStateRestorationEnabled());
		connectionManagerButton = check(composite, "Open the connection manager on start", settings.isConnectionManagerEnabled());
		return composite;
	}

	private static Button check(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		// Spanning both grid columns gives each check box a row of its own.
		button.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	@Override
	public ApplyResult validate() {
		AppSettings settings = AppSettings.getInstance();
		// validate maps the index back through values(); reordering the enum or the combo entries
		// would store a different mode.
		settings.setDefaultView(DocsViewMode.values()[viewCombo.getSelectionIndex()]);
		settings.setShowDbInTabs(dbInTabsButton.getSelection());
		settings.setShowQueryOptions(queryOptionsButton.getSelection());
		settings.setStateRestorationEnabled(restoreTabsButton.getSelection());
		settings.setConnectionManagerEnabled(connectionManagerButton.getSelection());
		return null;
	}
}
