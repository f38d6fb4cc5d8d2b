package t3.utils.timer;

/**
 * The elapsed-time ticker of the query bar: {@link TimerRegistry}'s start and cancel.
 */
public final class ElapsedTimer extends TimerRegistry {

    /**
     * No instances; it only exposes TimerRegistry's static start and cancel.
     */
    private ElapsedTimer() {
    }
}
