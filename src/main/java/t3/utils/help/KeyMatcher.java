package t3.utils.help;

/** Matches a key to a predetermined combination of a key code and state mask. */
@FunctionalInterface
public interface KeyMatcher {

    /**
     * Returns true when the provided key code and state mask match this instance.
     *
     * @param keyCode the SWT key code
     * @param stateMask the SWT state mask as defined by {@link SWT}<code>#SHIFT</code>, {@link SWT}<code>#COMMAND</code>, <code>META</code> (Windows key), etc
     */
    boolean matches(int keyCode, int stateMask);
}
