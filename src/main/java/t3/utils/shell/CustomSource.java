/*
 * Holds a user-chosen shell path, returned as is and serialized after the custom: prefix.
 */
package t3.utils.shell;

/**
 * A shell executable chosen by the user.
 */
public class CustomSource extends ShellSource {

    static final String PREFIX = "custom:";

    private final String path;

    public CustomSource(String path) {
        this.path = path;
    }

    @Override
    public String getShellPath() {
        return path;
    }

    @Override
    public String serialize() {
        return PREFIX + path;
    }
}
