/*
 * Creates one DriverJarSelector tab per JdbcDriver value, prefilled with the stored path. validate
 * checks every non-empty path before saving any of them. The first missing file stops the save
 * with an ApplyResult whose callback brings that driver's tab forward and focuses its chooser. The
 * selectOracle, selectDb2 and selectSybase methods let callers open the page on a single driver's
 * tab.
 */
package t3.utils.gui.preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.sqlnosql.JdbcDriver;
import t3.utils.settings.AppSettings;
import t3.utils.tabs.TabFolder;

/**
 * One tab per JDBC driver whose JAR the user supplies; OK stores the chosen paths.
 */
class JdbcDriversPage implements PreferencesPage {
	private TabFolder tabs;
	private final List<DriverJarSelector> selectors = new ArrayList<>();

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		tabs = new TabFolder(composite, false);
		for (JdbcDriver driver : JdbcDriver.values()) {
			DriverJarSelector selector = new DriverJarSelector(tabs, driver);
			String path = AppSettings.getInstance().getJdbcDriverPath(driver);
			selector.getFileChooser().setValue(path == null ? "" : path);
			selectors.add(selector);
		}
		tabs.setSelection(0);
		return composite;
	}

	@Override
	public ApplyResult validate() {
		for (DriverJarSelector selector : selectors) {
			String path = selector.getFileChooser().getValue().trim();
			// An empty path is allowed and means no JAR: a field holding only spaces trims to ""
			// and passes.
			if (!path.isEmpty() && !new File(path).isFile()) {
				return new ApplyResult("JDBC Drivers", "The JAR file for " + selector.getDriverInfo().getDisplayName()
						+ " does not exist:\n" + path, () -> {
					tabs.selectControl(selector);
					selector.getFileChooser().focus();
				});
			}
		}
		// Saving happens in a second loop, so nothing is stored when any path fails the check
		// above.
		for (DriverJarSelector selector : selectors) {
			String path = selector.getFileChooser().getValue().trim();
			// Empty paths are stored as null rather than "".
			AppSettings.getInstance().setJdbcDriverPath(selector.getDriverInfo(), path.isEmpty() ? null : path);
		}
		return null;
	}

	/**
	 * Does nothing when no selector exists for the driver.
	 */
	private void select(JdbcDriver driver) {
		selectors.stream().filter(s -> s.getDriverInfo() == driver).findFirst().ifPresent(tabs::selectControl);
	}

	void selectOracle() {
		select(JdbcDriver.ORACLE_DRIVER);
	}

	void selectDb2() {
		select(JdbcDriver.DB2_DRIVER);
	}

	void selectSybase() {
		select(JdbcDriver.SYBASE_DRIVER);
	}
}
