/*
 * Represents the absence of a license as a single enum constant whose only state is a tamper flag;
 * the flag changes getName and the crash-report text, and isNone always returns true.
 */
package t3.common.lic;

import java.util.EnumSet;

import mongo.utils.Edition;

public enum NoLicense implements License {
    INSTANCE;

    /**
     * Shared by every reference to INSTANCE, so setting it anywhere changes what all holders see.
     */
    private boolean isTampered;

    @Override
    public String getName() {
        return isTampered ? "NONE-TAMPERED" : "NONE";
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visitNone(this);
    }

    @Override
    public EnumSet getEditions() {
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return String.format("NoLicense|%b", isTampered);
    }

    @Override
    public boolean isNone() {
        return true;
    }

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.of("You have no license installed yet.");
    }

    public void setTampered(boolean isTampered) {
        this.isTampered = isTampered;
    }

    public boolean isTampered() {
        return isTampered;
    }
}
