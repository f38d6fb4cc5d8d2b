package t3.common.lic;

import java.util.EnumSet;

import mongo.utils.Edition;

/**
 * A licence: the editions it grants and whether it is in force.
 */
public interface License {
    License NONE = NoLicense.INSTANCE;

    String getName();

    <T> T accept(LicenseVisitor<T> visitor);

    /**
     * The editions granted: the licence's own edition and every smaller one.
     */
    EnumSet<Edition> getEditions();

    String toCrashReportEditionFieldText();

    LicenseStatus getStatus();

    default boolean isNone() {
        return false;
    }

    default boolean isTrial() {
        return false;
    }

    default boolean isCommercial() {
        return false;
    }

    default boolean isLegacy() {
        return false;
    }

    default boolean isProofOfConcept() {
        return false;
    }

    default boolean isTimeLimited() {
        return false;
    }

    default boolean isExpired() {
        return false;
    }

    default boolean isTimeLimitedActive() {
        return false;
    }

    /**
     * The fullest edition granted, or null when none is.
     */
    default Edition getEdition() {
        EnumSet<Edition> editions = getEditions();
        // Highest in Edition declaration order. An empty set gives null, so isCore, isPro and
        // isEnterprise are then false.
        return editions.isEmpty() ? null : editions.stream().max(Enum::compareTo).get();
    }

    default boolean isCore() {
        return getEdition() == Edition.CORE;
    }

    default boolean isPro() {
        return getEdition() == Edition.PRO;
    }

    default boolean isEnterprise() {
        return getEdition() == Edition.ENTERPRISE;
    }

    /**
     * True when every edition is granted.
     */
    default boolean isUltimate() {
        // Compares against every constant of Edition, so adding an edition changes which licences
        // count as ultimate.
        return getEditions().containsAll(EnumSet.allOf(Edition.class));
    }

    /**
     * A licence that is not in force restricts what may be used, such as the number of
     * connections.
     */
    default boolean hasRestrictions() {
        // Any status other than ACTIVE is restricted, including a disabled trial.
        return !getStatus().isActive();
    }

    default Edition getProduct() {
        return getEdition();
    }
}
