package t3.utils.shell;

/**
 * The shell versions that can be bundled with the application; AUTO picks the newest present.
 */
public enum ShellVersion {
    AUTO("Newest available"), MONGOSH("mongosh");

    private final String userString;

    ShellVersion(String userString) {
        this.userString = userString;
    }

    /**
     * Text shown to the user for this choice, such as "Newest available" for AUTO.
     */
    public String getUserString() {
        return userString;
    }
}
