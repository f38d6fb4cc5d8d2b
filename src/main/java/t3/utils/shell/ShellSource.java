package t3.utils.shell;

/**
 * Where a shell or tool executable is taken from: a bundled copy, the PATH, or a chosen file.
 */
public abstract class ShellSource {

    /** The executable to start. */
    public abstract String getShellPath();

    /** The text shown for the source: the path of a chosen file. */
    public String getDisplayText() {
        // Defaults to the executable path; subclasses may show something else.
        return getShellPath();
    }

    /** The form stored in settings, read back by {@link MongoShells#fromPath}. */
    public abstract String serialize();

    @Override
    public String toString() {
        // The text form is the stored form, so both match.
        return serialize();
    }
}
