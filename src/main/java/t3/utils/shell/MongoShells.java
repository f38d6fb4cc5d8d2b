package t3.utils.shell;

/**
 * Reads shell sources back from settings.
 */
public final class MongoShells {

    private MongoShells() {
    }

    /**
     * Reads a stored source. Older files (modern = false) hold a plain executable path. Empty text
     * gives null.
     */
    public static ShellSource fromPath(String text, boolean modern) {
        // The literal text "null" counts as empty too.
        if (text == null || text.isEmpty() || "null".equals(text)) {
            return null;
        }
        // Older text had no prefix, so all of it is a path.
        if (!modern) {
            return new CustomSource(text);
        }
        if (text.startsWith(BundledSource.PREFIX)) {
            try {
                return new BundledSource(ShellVersion.valueOf(text.substring(BundledSource.PREFIX.length())));
            } catch (IllegalArgumentException e) {
                return new BundledSource(ShellVersion.AUTO);
            }
        }
        if (text.startsWith(CustomSource.PREFIX)) {
            return new CustomSource(text.substring(CustomSource.PREFIX.length()));
        }
        // Unprefixed text is a path unless it is exactly "path".
        return PathSource.KEY.equals(text) ? new PathSource() : new CustomSource(text);
    }
}
