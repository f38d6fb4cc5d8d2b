package t3.common.lic;

import java.time.LocalDate;

public interface ExpiringLicense extends License {

    LocalDate getExpiryDate();

    boolean isEvaluation();

    @Override
    boolean isTrial();

    /**
     * Returns true for short-term licenses, which get a shorter expiry notice period.
     */
    boolean isShortTerm();

    /**
     * Returns true if the license is not subject to date-based expiry.
     */
    boolean isPerpetual();

    /**
     * True when the licence itself ends at the expiry date rather than only its update period.
     */
    default boolean hasLicenseExpiry() {
        return !isPerpetual();
    }

    @Override
    default boolean isTimeLimited() {
        return hasLicenseExpiry();
    }

    @Override
    default boolean isExpired() {
        return getExpiryDate().isBefore(LocalDate.now());
    }

    /**
     * Active only when time-limited and not yet expired, so a license that is not time-limited
     * always returns false.
     */
    @Override
    default boolean isTimeLimitedActive()
    {
        return isTimeLimited() && !isExpired();
    }
}
