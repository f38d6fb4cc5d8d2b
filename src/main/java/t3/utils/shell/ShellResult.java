package t3.utils.shell;

import java.time.Duration;

/**
 * The output of a shell command, how long it took, and the shell's state afterwards.
 */
public class ShellResult {

    private final String text;
    private final Duration duration;
    private final ShellStatus status;
    private final ShellState state;

    /**
     * No timing and no state: duration is ZERO, state null.
     */
    public ShellResult(String text, ShellStatus status) {
        this(text, Duration.ZERO, status, null);
    }

    public ShellResult(String text, Duration duration, ShellStatus status) {
        this(text, duration, status, null);
    }

    /**
     * state may be null, as the shorter constructors pass.
     */
    public ShellResult(String text, Duration duration, ShellStatus status, ShellState state) {
        this.text = text;
        this.duration = duration;
        this.status = status;
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getStatus() {
        return status;
    }

    /** The redirect state of a query, or null. */
    public ShellState getState() {
        return state;
    }
}
