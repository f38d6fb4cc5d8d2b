package app.utils.connman;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The unique keys in use by known connections; new connections get a key not among them.
 */
final class ReservedKeys {

    private static final Set<String> KEYS = new HashSet<>();

    private ReservedKeys() {
    }

    static synchronized void reserve(Collection<String> keys) {
        KEYS.addAll(keys);
    }

    static synchronized String next() {
        String key;
        do {
            // Random 40-bit values in hex, at most 10 digits; retried until one is not reserved
            // yet, and the new key is then reserved.
            key = Long.toHexString(ThreadLocalRandom.current().nextLong() & 0xFFFFFFFFFFL);
        } while (!KEYS.add(key));
        return key;
    }
}
