/*
 * Online tab: update checking, background download, the Quickstart page, the What's New page and,
 * for commercial users, telemetry. licenseType decides which update checkbox exists:
 * checkUpdatesButton for commercial users and notifyButton for non-commercial ones, with the other
 * left null. Edition limits and administrator policies disable and preset some checkboxes, and the
 * listener classes keep dependent checkboxes enabled only while their parent is checked. validate
 * writes everything to AppSettings, skips checkboxes that are disabled for commercial users,
 * updates the main window for Quickstart changes and always returns null, so this page never stops
 * the dialog.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.AppWindow;
import mongo.utils.InsertionMode;
import t3.utils.policy.AdminPolicy;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.telemetry.TelemetryPolicy;
import t3.utils.analytics.UsageLogger;

/**
 * Preferences page for update checks, the Quickstart page, the What's New page and telemetry.
 */
class GeneralPreferencesPage2 implements PreferencesPage {
	private final LicenseType licenseType;
	
	/**
	 * Null for non-commercial users; AutoDownloadToggleListener reads it.
	 */
	Button checkUpdatesButton;

	Button autoDownloadButton;
	/**
	 * Null for commercial users; NotifyToggleListener reads it.
	 */
	Button notifyButton;
	private Button whatsNewButton;
	/**
	 * Created only for commercial users.
	 */
	private Button telemetryButton;
	
	/**
	 * QuickstartToggleListener reads it together with quickstartOnStartupButton.
	 */
	Button quickstartButton = null;
	Button quickstartOnStartupButton;
	
    GeneralPreferencesPage2(LicenseType licenseType) {
    	this.licenseType = licenseType;
    }
	
	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(10, 10)
				.build());
		
		switch (licenseType) {
		case CommercialLicenseUser:
			checkUpdatesButton = new Button(composite, SWT.CHECK);
			checkUpdatesButton.setText("Check for new updates");
			checkUpdatesButton.setToolTipText("When checked, we'll check for new releases of this tool periodically.");
			// The stored value is loaded first, and the branches below may override both the
			// selection and the enabled state.
			checkUpdatesButton.setSelection(AppSettings.getInstance().checkForUpdates());
			checkUpdatesButton.addSelectionListener(new AutoDownloadToggleListener(this));
			checkUpdatesButton.setLayoutData(GridDataBuilder.create()
					.align(SWT.LEFT, SWT.TOP)
					.span(1, 1)
					.grab(false, false)
					.build());
			
			// The checks run in order and the first match wins: a limited edition, then
			// DisableManualUpdate set to true, then any DisableAutomaticUpdates value. Each case
			// disables the box, so validate does not save it.
			if (InsertionMode.currentEdition().isLimited()) {
				checkUpdatesButton.setEnabled(false);
				checkUpdatesButton.setSelection(false);
				checkUpdatesButton.setText(checkUpdatesButton.getText() + " (not available in this edition)");
			} else if (Boolean.TRUE.equals(AdminPolicy.getValue("DisableManualUpdate"))) {
				checkUpdatesButton.setEnabled(false);
				checkUpdatesButton.setSelection(false);
				checkUpdatesButton.setText(checkUpdatesButton.getText() + " (Managed by Administrator)");
			} else if (AdminPolicy.getValue("DisableAutomaticUpdates") != null) {
				checkUpdatesButton.setEnabled(false);
				// The policy value is cast to Boolean and inverted: DisableAutomaticUpdates true
				// shows the box unchecked, and false shows it checked.
				checkUpdatesButton.setSelection(!(Boolean) AdminPolicy.getValue("DisableAutomaticUpdates"));
				checkUpdatesButton.setText(checkUpdatesButton.getText() + " (Managed by Administrator)");
			}
			break;
		case NonCommercialLicenseUser:
			notifyButton = new Button(composite, SWT.CHECK);
			notifyButton.setText("Notify me about new updates");
			notifyButton.setToolTipText("When checked, we'll let you know about new releases of this tool.");
			notifyButton.setSelection(AppSettings.getInstance().notifyAboutUpdates());
			notifyButton.addSelectionListener(new NotifyToggleListener(this));
			notifyButton.setLayoutData(GridDataBuilder.create()
					.align(SWT.LEFT, SWT.TOP)
					.span(1, 1)
					.grab(false, false)
					.build());
			break;
		}

		autoDownloadButton = new Button(composite, SWT.CHECK);
		autoDownloadButton.setText("Automatically download updates in the background");
		autoDownloadButton.setToolTipText("When checked, new updates will be automatically downloaded in the background.");
		// Enabled when the license's own update checkbox is checked. Each && tests the license
		// type first, so the checkbox that is null for that license is never read.
		autoDownloadButton.setEnabled((licenseType.equals(LicenseType.NonCommercialLicenseUser) && notifyButton.getSelection())
				|| (licenseType.equals(LicenseType.CommercialLicenseUser) && checkUpdatesButton.getSelection())
				);
		autoDownloadButton.setSelection(AppSettings.getInstance().autoDownloadUpdates());
		autoDownloadButton.setLayoutData(GridDataBuilder.create()
				.align(SWT.LEFT, SWT.TOP)
				.span(1, 1)
				.grab(false, false)
				.indent(AsyncUtils.scaleX(20), 0)
				.build());
		
		// A limited edition overrides both the enabled state and the selection, so validate later
		// saves false.
		if (InsertionMode.currentEdition().isLimited()) {
			autoDownloadButton.setEnabled(false);
			autoDownloadButton.setSelection(false);
			autoDownloadButton.setText(autoDownloadButton.getText() + " (not available in this edition)");
		}
		
		quickstartButton = new Button(composite, SWT.CHECK);
		quickstartButton.setText("Enable Quickstart page");
		quickstartButton.setSelection(AppSettings.getInstance().quickstartEnabled());
		quickstartButton.addSelectionListener(new QuickstartToggleListener(this));
		quickstartButton.setLayoutData(GridDataBuilder.create().build());

		quickstartOnStartupButton = new Button(composite, SWT.CHECK);
		quickstartOnStartupButton.setText("Always show Quickstart page on startup");
		quickstartOnStartupButton.setSelection(AppSettings.getInstance().quickstartOnStartup());
		// Starts enabled only when Quickstart is enabled, and QuickstartToggleListener keeps it
		// that way afterwards.
		quickstartOnStartupButton.setEnabled(quickstartButton.getSelection());
		quickstartOnStartupButton.setLayoutData(GridDataBuilder.create().indent(AsyncUtils.scaleX(20), 0).build());
		
		whatsNewButton = new Button(composite, SWT.CHECK);
		whatsNewButton.setText("Show What's New page after updating " + InsertionMode.getName() + ".");
		whatsNewButton.setSelection(AppSettings.getInstance().showWhatsNew());
		whatsNewButton.setLayoutData(GridDataBuilder.create().build());
		
		if (LicenseType.CommercialLicenseUser.equals(licenseType)) {
			telemetryButton = new Button(composite, SWT.CHECK);
			telemetryButton.setText("Help improve " + InsertionMode.getName() + " by contributing anonymous telemetry data");
			telemetryButton.setToolTipText("When checked, we'll send completely anonymous telemetry data periodically to help improve " + InsertionMode.getName() + ".");
			telemetryButton.setSelection(AppSettings.getInstance().telemetryEnabled());
			telemetryButton.setLayoutData(GridDataBuilder.create()
					.align(SWT.LEFT, SWT.TOP)
					.span(1, 1)
					.grab(false, false)
					.build());
			
			// Under a telemetry policy the checkbox shows the administrator's choice, and because
			// it is disabled, validate does not save it.
			if(TelemetryPolicy.isManaged()) {
				telemetryButton.setEnabled(false);
				telemetryButton.setSelection(!TelemetryPolicy.isDisabledByAdmin());
				telemetryButton.setText(telemetryButton.getText() + " (Managed by Administrator)");
			}
			
			Label explanation = new Label(composite, SWT.WRAP);
			explanation.setLayoutData(GridDataBuilder.fill()
					.grab(true, false)
					.hint(300, -1)
					.build());
			
			explanation.setText("If you agree to contribute, " + InsertionMode.getName() 
					+ " will securely send completely anonymous telemetry data about the high-level features that are used within the application back to Examplesoft. "
					+ "The telemetry data is invaluable in helping us more deeply understand user needs and to prioritize new features and improvements in subsequent releases.\n\n"
					+ InsertionMode.getName() + " is committed to protecting your privacy. We will never collect your name, address, or any other personal information. It's safe, secure and completely anonymous.\n\n"
					+ "We welcome and greatly appreciate your contribution in helping make " 
					+ InsertionMode.getName() + " even better.");
			
			Link learnMoreLink = new Link(composite, SWT.NONE);
			learnMoreLink.setText("<a>Learn more</a>");
			learnMoreLink.addSelectionListener(new LearnMoreListener(this));

		}

		return composite;
	}
	
	@Override
	public ApplyResult validate() {
		// Quickstart is saved first and updates the main window before any other setting is
		// written.
		saveQuickstartSettings();
		
		// what's new: always saved
		AppSettings.getInstance().setWhatsNew(this.whatsNewButton.getSelection());
		
		switch (licenseType) {
		case CommercialLicenseUser:
			// check for updates and notify: saved only if enabled
			if (checkUpdatesButton.getEnabled()) {
				// Commercial users have one checkbox for both settings, so notify follows
				// check-for-updates.
				AppSettings.getInstance().setCheckForUpdates(checkUpdatesButton.getSelection());
				AppSettings.getInstance().setNotifyAboutUpdates(checkUpdatesButton.getSelection());
			}
			
			// telemetry: saved only if enabled
			if (telemetryButton.getEnabled()) {
				// The old value is read before setTelemetryEnabled overwrites it, and only a
				// change is reported: off to on sends an enabled event, on to off sends a disabled
				// one, and no change sends nothing.
				boolean previousSelection = AppSettings.getInstance().telemetryEnabled();
				boolean newSelection = telemetryButton.getSelection();
				
				if(!previousSelection && newSelection) {
					UsageLogger.INSTANCE.sendTelemetryEnabled();
				} else if(previousSelection && !newSelection) {
					UsageLogger.INSTANCE.sendTelemetryDisabled();
				}
				
				AppSettings.getInstance().setTelemetryEnabled(newSelection);
			}
			
			break;
		case NonCommercialLicenseUser:
			// notify: always saved
			AppSettings.getInstance().setNotifyAboutUpdates(notifyButton.getSelection());
			// check for updates: set to the same
			AppSettings.getInstance().setCheckForUpdates(notifyButton.getSelection());
			// telemetry: always saved
			AppSettings.getInstance().setTelemetryEnabled(true);
			break;
		}

		// auto-download: always saved
		AppSettings.getInstance().setAutoDownload(autoDownloadButton.getSelection());

		// we're all good
		return null;
	}
	
	/**
	 * Reads the Quickstart flag before and after writing, so onQuickstartChanged runs only when it
	 * actually changed, while the layout is refreshed either way. Without an AppWindow instance
	 * the settings are still written but no window is updated.
	 */
	private void saveQuickstartSettings() {
		boolean prevQuickstart = AppSettings.getInstance().quickstartEnabled();
		AppSettings.getInstance().setQuickstartEnabled(quickstartButton.getSelection());
		AppSettings.getInstance().setQuickstartOnStartup(quickstartOnStartupButton.getSelection());
		boolean curQuickstart = AppSettings.getInstance().quickstartEnabled();
		
		AppWindow appWindow = AppWindow.getInstance();
		if(appWindow == null)
			return;
		
		if(prevQuickstart != curQuickstart) {
			appWindow.getLayoutManager().onQuickstartChanged();
		}
		appWindow.getLayoutManager().refresh();
		
		// refreshState is skipped when the shell or its toolbar cannot be found.
		if (appWindow.getShell() != null && appWindow.findToolbar(appWindow.getShell()) != null) {
			appWindow.findToolbar(appWindow.getShell()).refreshState();
		}
	}

}
