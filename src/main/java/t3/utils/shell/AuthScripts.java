package t3.utils.shell;

import org.apache.commons.text.StringEscapeUtils;

import app.utils.connman.ConnectionConfig;

/**
 * The shell scripts that log the shell in as the connection's user, and the message shown when
 * that fails. The login script prints 1 on success.
 */
public final class AuthScripts {

    private AuthScripts() {
    }

    /**
     * Escaped for JavaScript and double-quoted, so quotes or backslashes in the text stay inside
     * the string.
     */
    private static String quote(String text) {
        return "\"" + StringEscapeUtils.escapeEcmaScript(text) + "\"";
    }

    /** Logs in on the current database (the auth database is selected before). */
    public static String loginScript(ConnectionConfig config) {
        StringBuilder js = new StringBuilder("print(db.auth({user: ").append(quote(config.getUsername()));
        // With a null password, the pwd field is left out of the call.
        char[] password = config.getPassword().getValue();
        if (password != null) {
            js.append(", pwd: ").append(quote(new String(password)));
        }
        // Each mechanism maps to the name db.auth expects; any other leaves mechanism out, and the
        // shell uses its default.
        switch (config.getAuthMechanism()) {
            case SHA1:
                js.append(", mechanism: \"SCRAM-SHA-1\"");
                break;
            case SHA256:
                js.append(", mechanism: \"SCRAM-SHA-256\"");
                break;
            case LDAP:
                js.append(", mechanism: \"PLAIN\"");
                break;
            case KERBEROS:
                js.append(", mechanism: \"GSSAPI\"");
                break;
            case X509:
                js.append(", mechanism: \"MONGODB-X509\"");
                break;
            default:
                break;
        }
        // Prints 1 when ok is truthy, else 0, e.g. print(db.auth({user: "u", pwd: "p"}).ok ? 1 :
        // 0).
        return js.append("}).ok ? 1 : 0)").toString();
    }

    /**
     * response is the shell's output, added on its own line after the message.
     */
    public static String failureMessage(ConnectionConfig config, String response) {
        return String.format("Authentication of user \"%s\" on database \"%s\" (%s) failed, please review the connection settings.%n%s%n",
                config.getUsername(), config.getAuthDatabase(), config.getAuthMechanism().getLabel(), response);
    }
}
