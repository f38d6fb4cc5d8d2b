package t3.utils.tools;

import t3.utils.shell.MongoShells;
import t3.utils.shell.ShellSource;

/**
 * Reads the stored executable source of a MongoDB tool (mongodump, mongorestore); tools are stored
 * like shells.
 */
public final class MongoTools {

    private MongoTools() {
    }

    public static ShellSource fromPath(String text, boolean modern) {
        // Tools share the shells' stored format, so the shell parser reads them.
        return MongoShells.fromPath(text, modern);
    }
}
