package t3.utils.timer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Today's date by the network time.
 */
public final class NetworkDate {
    private NetworkDate() {
    }

    /**
     * Today in the local time zone by the network time, or null when that cannot be had.
     */
    public static LocalDate fetch(int timeoutMillis) {
        try {
            Instant now = NetworkTime.fetch(timeoutMillis);
            return now == null ? null : LocalDate.ofInstant(now, ZoneId.systemDefault());
        } catch (IOException e) {
            // A timeout or an unreachable server gives null, like having no server set.
            return null;
        }
    }
}
