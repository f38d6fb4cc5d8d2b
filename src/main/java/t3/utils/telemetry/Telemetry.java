package t3.utils.telemetry;

/**
 * Stand-in for the product's telemetry service, which cannot be reached here: telemetry is off and
 * nothing is sent.
 */
public final class Telemetry {

    private Telemetry() {
    }

    public static boolean isEnabled() {
        // Always false, whatever the settings or the policy say.
        return false;
    }
}
