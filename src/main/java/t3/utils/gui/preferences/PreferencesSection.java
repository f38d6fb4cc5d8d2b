/*
 * Tab identifiers whose display names become the tab titles; MONGODUMP and MONGORESTORE get no tab
 * of their own but make AboutDialog open the MongoDB Tools tab.
 */
package t3.utils.gui.preferences;

public enum PreferencesSection {
	GENERAL("General"),
	INTELLISHELL("IntelliShell"),
	MONGOTOOLS("MongoDB Tools"),
	MONGODUMP("mongodump"),
	MONGORESTORE("mongorestore"),
	JDBC_DRIVERS("JDBC Drivers"),
	LEGACY_UUID("Legacy UUID"),
	BACKGROUND("Background"),
	NETWORK("Network"),
	APPEARANCE("Appearance"),
	PASSWORDS("Passwords"),
	KEYMAP("Keymap"),
	UPDATES("Online");

	private final String name;
	
	PreferencesSection(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
