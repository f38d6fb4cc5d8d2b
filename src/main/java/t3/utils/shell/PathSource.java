package t3.utils.shell;

import java.io.File;

/**
 * The shell found on the system PATH.
 */
public class PathSource extends ShellSource {

    static final String KEY = "path";

    /** The first mongosh (or legacy mongo) on the PATH, or "mongosh" to let the system look. */
    @Override
    public String getShellPath() {
        // On Windows the names tried in each PATH entry get .exe as well.
        String exe = System.getProperty("os.name").toLowerCase().startsWith("win") ? ".exe" : "";
        // mongosh is looked for in every PATH entry before mongo is tried at all.
        for (String name : new String[] {"mongosh", "mongo"}) {
            for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
                File file = new File(dir, name + exe);
                if (file.canExecute()) {
                    return file.getAbsolutePath();
                }
            }
        }
        // With nothing found, the bare name lets process start search the PATH itself.
        return "mongosh" + exe;
    }

    @Override
    public String serialize() {
        return KEY;
    }
}
