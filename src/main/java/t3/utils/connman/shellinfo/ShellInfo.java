package t3.utils.connman.shellinfo;

/**
 * What a shell executable reports about itself.
 */
public class ShellInfo {

    /**
     * Kept as the printed text. It is not parsed into parts here.
     */
    private final String version;

    public ShellInfo(String version) {
        this.version = version;
    }

    /** The version the shell prints for --version, e.g. "2.3.1". */
    public String getVersion() {
        return version;
    }
}
