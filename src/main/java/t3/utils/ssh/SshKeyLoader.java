/*
 * Turns raw DER private key bytes into an SSHJ KeyProvider by rewrapping them as PEM text under
 * each known header in turn, and reports whether the JVM's loopback address is IPv6.
 */
package t3.utils.ssh;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Base64;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

public class SshKeyLoader {

    /**
     * Headers are tried in this order, so the specific key types are attempted before the generic
     * PRIVATE KEY form.
     */
    public static final List<String> PRIVATE_KEY_HEADERS = Arrays.asList("RSA PRIVATE KEY", "DSA PRIVATE KEY",
            "EC PRIVATE KEY", "ENCRYPTED PRIVATE KEY", "PRIVATE KEY");

    /**
     * Brute force the raw DER key against {@link #PRIVATE_KEY_HEADERS}
     *
     * @return raw provider or null if no match/invalid key
     */
    public static KeyProvider loadDerKey(SSHClient client, byte[] privateKeyData, char[] passwd) {
        try {
            char[] b64encodedKeyCharData = Base64.encodeBytes(privateKeyData).toCharArray();
            StringBuilder formatted = new StringBuilder();
            // PEM body lines are 64 characters long, so a newline follows every 64th character;
            // for example, 100 encoded characters become one 64-character line, then 36 characters
            // plus the trailing newline added below.
            for (int i = 0; i < b64encodedKeyCharData.length; i++) {
                formatted.append(b64encodedKeyCharData[i]);
                if (i % 64 == 63) formatted.append('\n'); // insert newline each 64 chars
            }
            if (b64encodedKeyCharData.length % 64 != 0) {
                // append trailing newline if not already there
                formatted.append('\n');
            }
            String b64encodedKey = formatted.toString();
            // wrap the encoded key with each candidate header
            final String startWrapper = "-----" + "BEGIN %s" + "-----\n";
            final String endWrapper = "-----" + "END %s" + "-----";
            for (String header : PRIVATE_KEY_HEADERS) {
                String wrappedKey = String.format(startWrapper, header) + b64encodedKey + String.format(endWrapper, header);
                try {
                    // Each attempt gets its own clone of the passphrase, because the original is
                    // blanked only in the finally block after all attempts.
                    KeyProvider keyProvider = client.loadKeys(wrappedKey, (String) null,
                            PasswordUtils.createOneOff(passwd != null ? passwd.clone() : null));
                    // getPrivate forces decoding, so a header or passphrase that does not fit
                    // throws IOException here and the next header is tried.
                    keyProvider.getPrivate(); // attempt parse
                    Logger.debug("Detected {0} DER private key", header);
                    return keyProvider;
                } catch (IOException e) {
                    Logger.debug("No match for {0} type:\n\t{1}", header, e.getMessage());
                    // try the next thing
                }
            }
            // no valid DER formats matched
            return null;
        } finally {
            // The caller's passphrase array is wiped whatever the outcome, including when null is
            // returned.
            PasswordUtils.blankOut(passwd);
        }
    }

    public static InetAddress getLoopbackAddress() {
        return InetAddress.getLoopbackAddress();
    }

    public static boolean isIpv6Loopback() {
        return getLoopbackAddress() instanceof Inet6Address;
    }

}
