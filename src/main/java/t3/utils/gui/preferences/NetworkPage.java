/*
 * Edits the HTTP proxy, which AppSettings stores as one "host:port" string; the page splits it
 * into two fields for display and joins them again on validate. An empty host clears both the
 * stored setting and the JVM proxy properties. Otherwise the port must be a number from 1 to 65535
 * before anything is stored. applyProxy gives http and https the same host and port.
 */
package t3.utils.gui.preferences;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.settings.AppSettings;

/**
 * The HTTP proxy that the application's own web requests (updates, help pages) go through.
 */
class NetworkPage implements PreferencesPage {
	private Text hostText;
	private Text portText;

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		composite.setLayout(layout);
		new Label(composite, SWT.NONE).setText("HTTP proxy host (empty: no proxy):");
		hostText = new Text(composite, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText("HTTP proxy port:");
		portText = new Text(composite, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String proxy = StringUtils.defaultString(AppSettings.getInstance().getHttpProxy());
		// For example, "gate:3128" splits into host "gate" and port "3128". Without a colon,
		// substringBeforeLast returns the whole string as the host, and the port stays empty.
		// defaultString turns a null setting into "".
		hostText.setText(StringUtils.substringBeforeLast(proxy, ":"));
		portText.setText(proxy.contains(":") ? StringUtils.substringAfterLast(proxy, ":") : "");
		return composite;
	}

	@Override
	public ApplyResult validate() {
		String host = hostText.getText().trim();
		String port = portText.getText().trim();
		if (host.isEmpty()) {
			AppSettings.getInstance().setHttpProxy(null);
			applyProxy(null, null);
			return null;
		}
		// isNumeric rejects signs, spaces and letters. For example, "8080" gives 8080, while "80a"
		// gives -1 and is then rejected by the range check.
		int portNumber = StringUtils.isNumeric(port) && !port.isEmpty() ? Integer.parseInt(port) : -1;
		if (portNumber < 1 || portNumber > 65535) {
			return new ApplyResult("Network", "Please specify a proxy port between 1 and 65535.", () -> portText.setFocus());
		}
		AppSettings.getInstance().setHttpProxy(host + ":" + portNumber);
		// Applying the proxy right away lets it take effect without a restart.
		applyProxy(host, port);
		return null;
	}

	/** Sets (or clears) the JVM's proxy for http and https requests. */
	static void applyProxy(String host, String port) {
		// Both schemes are always set or cleared together, so http and https requests never use
		// different proxies.
		for (String scheme : new String[] {"http", "https"}) {
			if (host == null) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			} else {
				System.setProperty(scheme + ".proxyHost", host);
				System.setProperty(scheme + ".proxyPort", port);
			}
		}
	}
}
