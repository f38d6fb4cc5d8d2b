package t3.mongotools;

import java.io.File;
import java.util.List;

import app.utils.connman.ConnectionConfig;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolNotFoundException;

/**
 * The mongorestore executable with the options it supports.
 */
public class MongoRestore {

    private final File executable;
    /**
     * The flags the executable reported when it was found; hasOption checks only against these.
     */
    private final List<String> options;

    private MongoRestore(File executable, List<String> options) {
        this.executable = executable;
        this.options = options;
    }

    /** The mongorestore that the locator finds, or null when there is none. */
    public static MongoRestore find(ToolLocator locator) {
        try {
            File exe = locator.find("mongorestore");
            return new MongoRestore(exe, ToolLocator.readFlags(exe));
        } catch (ToolNotFoundException e) {
            // A missing executable is not an error here: callers get null and must check for it
            // before creating commands.
            return null;
        }
    }

    public boolean hasOption(String flag) {
        return options.contains(flag);
    }

    public RestoreCommand createCommand(ConnectionConfig target) {
        return new RestoreCommand(executable, target.getUri());
    }
}
