package t3.utils.connman.gssapi;

import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the Kerberos login's questions with the user name and password of the connection being
 * opened. Installed as JAAS default callback handler, so it is made by class name.
 */
public class KerberosCallbackHandler implements CallbackHandler {

    /**
     * Static because JAAS creates the handler by class name; one user name and password serve the
     * whole JVM at a time.
     */
    private static volatile String username;
    private static volatile char[] password;

    public static void setUsername(String name) {
        username = name;
    }

    public static void setPassword(char[] value) {
        // Stores a copy, so the caller may wipe its own array without affecting the login.
        password = value == null ? null : value.clone();
    }

    /** Forgets the password once the connection no longer needs it. */
    public static void clearSensitiveData() {
        // Zeroes the stored copy before dropping it; the user name is kept.
        char[] p = password;
        if (p != null) {
            Arrays.fill(p, '\0');
        }
        password = null;
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(username);
            } else if (callback instanceof PasswordCallback) {
                // Read once into a local so a concurrent clear cannot change the array between
                // check and copy.
                char[] p = password;
                ((PasswordCallback) callback).setPassword(p == null ? null : p.clone());
            } else {
                // Any other question fails the login.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
