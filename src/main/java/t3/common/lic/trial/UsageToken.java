package t3.common.lic.trial;

import java.time.Duration;
import java.time.Instant;

/**
 * Proof of the licence server's last confirmation of an account licence. It lasts a grace
 * period, and asks to be renewed in its last days.
 */
public final class UsageToken {
    /**
     * No confirmation: no time left, and a refresh is never asked for.
     */
    public static final UsageToken NONE = new UsageToken(null);
    private static final Duration GRACE = Duration.ofDays(14);
    private static final Duration WARNING = Duration.ofDays(3);

    private final Instant confirmed;

    public UsageToken(Instant confirmed) {
        // A null time behaves like NONE.
        this.confirmed = confirmed;
    }

    /**
     * The time left until the grace period ends; zero without a confirmation.
     */
    public Duration getRemainingTime() {
        if (confirmed == null) {
            return Duration.ZERO;
        }
        // A confirmation 12 days ago leaves 2 days of the 14, under the 3-day warning, so
        // isRefreshNeeded turns true.
        Duration left = Duration.between(Instant.now(), confirmed.plus(GRACE));
        return left.isNegative() ? Duration.ZERO : left;
    }

    public boolean isRefreshNeeded() {
        // Without a confirmation nothing asks for renewal, though no time is left.
        return confirmed != null && getRemainingTime().compareTo(WARNING) < 0;
    }
}
