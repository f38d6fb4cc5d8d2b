/*
 * Points at a version folder under the bundled shells root, and serializes as bundled: followed by
 * the version's enum name.
 */
package t3.utils.shell;

import java.io.File;

/**
 * A shell shipped in the application's "shells" folder, one sub-folder per version.
 */
public class BundledSource extends ShellSource {

    static final String PREFIX = "bundled:";

    private final ShellVersion version;

    public BundledSource(ShellVersion version) {
        this.version = version;
    }

    public ShellVersion getVersion() {
        return version;
    }

    @Override
    public String getShellPath() {
        // AUTO resolves to the MONGOSH folder; folder names are lowercase enum names, so MONGOSH
        // gives mongosh/bin.
        ShellVersion v = version == ShellVersion.AUTO ? ShellVersion.MONGOSH : version;
        File dir = new File(ShellSources.bundledRoot(), v.name().toLowerCase());
        File exe = new File(new File(dir, "bin"), "mongosh");
        // Uses bin/mongosh when that file exists; otherwise it returns the bin/mongosh.exe path
        // without checking that it exists.
        return exe.exists() ? exe.getAbsolutePath() : new File(dir.getPath(), "bin/mongosh.exe").getAbsolutePath();
    }

    @Override
    public String serialize() {
        return PREFIX + version.name();
    }
}
