/*
 * Holds a saved connection's identity, JDBC URL and credentials. From the URL it derives the SQL
 * dialect, a form without credentials for display and error messages, and the database name.
 */
package t3.sqlnosql.connection;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.sqlnosql.SqlFormat;

/**
 * A saved SQL connection: a JDBC URL with its credentials.
 */
public final class SqlConnectionConfig {
    private static final Pattern PATH_DATABASE = Pattern.compile("//[^/]+/([^?;/]+)");
    private static final Pattern PARAM_DATABASE = Pattern.compile("(?i)database(?:Name)?=([^;&]+)");

    private final UUID id;
    private final String name;
    private final String url;
    private final String user;
    private final String password;

    public SqlConnectionConfig(UUID id, String name, String url, String user, String password) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public SqlFormat getFormat() {
        return SqlFormat.ofUrl(url);
    }

    /** The URL; without credentials it drops user and password parameters. */
    public String getUrl(boolean withoutCredentials) {
        return withoutCredentials ? url.replaceAll("(?i)(?<=[?&;])(user|password)=[^&;]*[&;]?", "").replaceAll("[?&;]$", "") : url;
    }

    /** The database named in the URL, or null. */
    public String getDatabaseName() {
        Matcher m = PATH_DATABASE.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        m = PARAM_DATABASE.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public String getDisplayName(boolean withUrl) {
        return withUrl ? name + " (" + getUrl(true) + ")" : name;
    }
}
