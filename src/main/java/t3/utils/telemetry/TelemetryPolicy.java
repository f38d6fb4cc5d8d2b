package t3.utils.telemetry;

import t3.utils.policy.AdminPolicy;

/**
 * The administrator's telemetry setting: when one is set, users cannot change telemetry.
 */
public final class TelemetryPolicy {

    private static final String POLICY = "DisableTelemetry";

    private TelemetryPolicy() {
    }

    public static boolean isManaged() {
        // Any value, even false, makes the setting managed.
        return AdminPolicy.getValue(POLICY) != null;
    }

    public static boolean isDisabledByAdmin() {
        // Only Boolean.TRUE disables; a string "true" does not.
        return Boolean.TRUE.equals(AdminPolicy.getValue(POLICY));
    }
}
