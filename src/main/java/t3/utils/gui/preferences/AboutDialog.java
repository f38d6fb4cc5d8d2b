/*
 * Shows the application's Preferences as a tab folder with one page per section and saves
 * AppSettings when OK is pressed. open builds the dialog, picks the license type for the Online
 * page, and can preselect a tab and a JDBC driver. Pages are built into tabs in list order, and
 * create picks the starting tab by that index. okPressed runs every page's validate, then every
 * validateDeferred, and saves only when all of them return null; the first problem switches to its
 * tab and is reported.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseManager;
import t3.sqlnosql.SqlFormat;
import mongo.utils.Feature;
import mongo.utils.InsertionMode;
import t3.utils.connman.shell.MongoShellPreferencesPage;
import t3.utils.connman.tools.MongoToolsPage;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;

public class AboutDialog extends BaseDialog {
	@Override
	protected Button getButton(int id) {
        return super.getButton(id);
    }

	private final LicenseType licenseType;
	/**
	 * Tab to show first, or null to choose none here; MONGODUMP and MONGORESTORE select the
	 * MongoDB Tools tab instead.
	 */
	private final PreferencesSection initialSection;
	
	/**
	 * Pages in tab order: an entry's index equals the index of its tab, which create relies on.
	 */
	private final List<SectionEntry> sectionEntries = new ArrayList<>();
	private TabFolder tabFolder;
	private GeneralSettingsPage generalPage;
	private JdbcDriversPage jdbcDriversPage;

	private AboutDialog(Shell parentShell, LicenseType licenseType, PreferencesSection initialSection) {
		super(parentShell);
		this.initialSection = initialSection;
		this.licenseType = licenseType;
	}	
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Preferences");
		newShell.setMinimumSize(AsyncUtils.scaleX(400), AsyncUtils.scaleY(200));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}
		
	@Override
	public void create() {
		super.create();
		if (initialSection != null) {
			for (int i = 0; i < sectionEntries.size(); i++) {
				SectionEntry entry = sectionEntries.get(i);
				// Index i doubles as the tab index because tabs were added in list order. Example:
				// MONGORESTORE matches no entry directly, so the MONGOTOOLS entry's tab is
				// selected and its page is told which command to show.
				if (entry.section.equals(initialSection)) {
					tabFolder.setSelection(i);
				} else if (entry.section.equals(PreferencesSection.MONGOTOOLS)
						&& (initialSection.equals(PreferencesSection.MONGORESTORE) || initialSection.equals(PreferencesSection.MONGODUMP))) {
					tabFolder.setSelection(i);
					((MongoToolsPage) entry.page).selectCommand(initialSection);
				}
			}
		}
		getShell().setFocus();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		container.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(10, 10)
				.build());

		tabFolder = new TabFolder(container, false);
		tabFolder.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());

		generalPage = new GeneralSettingsPage();
		sectionEntries.add(new SectionEntry(PreferencesSection.GENERAL, generalPage));
		sectionEntries.add(new SectionEntry(PreferencesSection.APPEARANCE, new GeneralPreferencesPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.INTELLISHELL, new MongoShellPreferencesPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.MONGOTOOLS, new MongoToolsPage()));
		if (InsertionMode.hasFeature(Feature.ORACLE_DB)) {
			jdbcDriversPage = new JdbcDriversPage();
			sectionEntries.add(new SectionEntry(PreferencesSection.JDBC_DRIVERS, jdbcDriversPage));
		}
		sectionEntries.add(new SectionEntry(PreferencesSection.LEGACY_UUID, new UuidEncodingPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.BACKGROUND, new BackgroundPreferencesPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.NETWORK, new NetworkPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.PASSWORDS, new PasswordsPage()));
		sectionEntries.add(new SectionEntry(PreferencesSection.KEYMAP, new KeymapPage()));
		
		sectionEntries.add(new SectionEntry(PreferencesSection.UPDATES, new GeneralPreferencesPage2(licenseType)));
		// Each page builds its own composite inside the folder, and the entry keeps it so
		// okPressed can switch back to the tab of a page that reports a problem.
		for (SectionEntry sectionEntry : sectionEntries) {
			sectionEntry.pageComposite = sectionEntry.page.createControl(tabFolder);
			tabFolder.addTab(sectionEntry.section.getName(), sectionEntry.pageComposite);
			if (sectionEntry.section.equals(initialSection)) {
				tabFolder.selectControl(sectionEntry.pageComposite);
			}
		}
		ShortcutRegistry registry = new ShortcutRegistry();
		registry.bindShortcut(UiAction.MAIN_MENU_VIEW_NEXT_TAB).execute(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT));
		registry.bindShortcut(UiAction.MAIN_MENU_VIEW_PREVIOUS_TAB).execute(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS));
		ActionBinder.attach(container, registry);
		return container;
	}
	
	@Override
	protected void refresh() {
		for (SectionEntry sectionEntry : sectionEntries) {
			sectionEntry.page.refresh();
		}
	}
		
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	@Override
	protected void okPressed() {
		// Two passes: every page's validate must return null before any validateDeferred runs. A
		// non-null result stops at once and leaves the dialog open. Pages earlier in the list have
		// already written their values to AppSettings by then, but save is reached only when both
		// passes succeed.
		try {
			for (SectionEntry sectionEntry : sectionEntries) {
				ApplyResult applyResult = sectionEntry.page.validate();
				if (applyResult != null) {
					showResult(sectionEntry.pageComposite, applyResult);
					return;
				}
			}
			for (SectionEntry sectionEntry : sectionEntries) {
				ApplyResult applyResult = sectionEntry.page.validateDeferred();
				if (applyResult != null) {
					showResult(sectionEntry.pageComposite, applyResult);
					return;
				}
			}
			AppSettings.getInstance().save();
			super.okPressed();
		} catch (Exception eee) {
			// An exception from a page or from save is logged and shown, and the dialog stays open
			// because super.okPressed is not reached.
			Logger.error(eee);
			Dialogs.showError(getShell(), "Error", eee);
		}
	}

	/**
	 * Switches to the reporting page's tab and shows the result's title and description, then runs
	 * the optional action, such as BackgroundPreferencesPage putting focus back on its text field.
	 */
	private void showResult(Composite page, ApplyResult applyResult) {
		tabFolder.selectControl(page);
		Dialogs.showError(getShell(), applyResult.title, applyResult.description);
		if (applyResult.action != null) {
			applyResult.action.run();
		}
	}
	
	/**
	 * The dialog currently shown by open, or null; while it is set, open builds no second dialog.
	 */
	private static AboutDialog instance;
	public static void open(Shell parentShell, PreferencesSection preferencesSection) {
		open(parentShell, preferencesSection, null);
	}
	
	public static void open(Shell parentShell, PreferencesSection preferencesSection, SqlFormat sqlFormat) {
		LicenseType licenseType = new LicenseManager().getBestLicense().isCommercial()
				? LicenseType.CommercialLicenseUser : LicenseType.NonCommercialLicenseUser;
		
		// An already open dialog is activated instead, and this call's section and sqlFormat are
		// ignored.
		if (instance != null) {
			instance.getShell().setActive();
			return;
		}
		if (AsyncUtils.isBusy(parentShell)) {
			return;
		}
		instance = new AboutDialog(parentShell, licenseType, preferencesSection);
		instance.create();
		
		// Runs after create so the JDBC page's widgets exist. It applies only with a sqlFormat,
		// the JDBC_DRIVERS section and the page present; ORACLE and ORACLE_12C both select Oracle,
		// and other formats select nothing.
		if(sqlFormat != null && preferencesSection.equals(PreferencesSection.JDBC_DRIVERS) && instance.jdbcDriversPage != null) {
			switch (sqlFormat) {
			case DB2:
				instance.jdbcDriversPage.selectDb2();
				break;
			case ORACLE:
			case ORACLE_12C:
				instance.jdbcDriversPage.selectOracle();
				break;
			case SYBASE:
				instance.jdbcDriversPage.selectSybase();
				break;
			default:
				break;
			}
		}
		
		try {
			instance.open();
		} finally {
			instance = null;
		}
	}
}
