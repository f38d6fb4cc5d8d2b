/*
 * Holds one immutable snapshot of a shell session's status as the shell extensions report it. Each
 * of the eight values is set once in the constructor and only read back through getters, so a new
 * status means a new instance.
 */
package t3.utils.shell;

import app.utils.connman.ClusterConfig;

/**
 * The state of a shell session as the shell extensions report it: host, database, user, prompt
 * and read preference.
 */
public class ShellStatus {

    /**
     * Kept as given and exposed through getInstanceId; nothing here interprets the number.
     */
    private final int instanceId;
    /**
     * Reported alongside the other values; no field here is checked against it, so a false flag
     * can still come with a host or database.
     */
    private final boolean statusOk;
    private final String host;
    private final String database;
    private final String userName;
    private final String prompt;
    /**
     * The read preference is held as a ClusterConfig, while its tag sets stay as raw text in the
     * next field.
     */
    private final ClusterConfig readPreference;
    private final String readPreferenceTagSets;

    public ShellStatus(int instanceId, boolean statusOk, String host, String database, String userName, String prompt,
            ClusterConfig readPreference, String readPreferenceTagSets) {
        this.instanceId = instanceId;
        this.statusOk = statusOk;
        this.host = host;
        this.database = database;
        this.userName = userName;
        this.prompt = prompt;
        this.readPreference = readPreference;
        this.readPreferenceTagSets = readPreferenceTagSets;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    public String getHost() {
        return host;
    }

    public String getDatabase() {
        return database;
    }

    public String getUserName() {
        return userName;
    }

    public String getPrompt() {
        return prompt;
    }

    public ClusterConfig getReadPreference() {
        return readPreference;
    }

    public String getReadPreferenceTagSets() {
        return readPreferenceTagSets;
    }
}
