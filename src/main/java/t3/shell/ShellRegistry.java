/*
 * Caches, by executable path, the version each shell prints. On a path's first lookup, the path is
 * run with --version and the first version-like token of its output is kept in a concurrent map.
 * Later lookups return that entry without running the program again. A failed run throws
 * IOException and stores nothing, so the next lookup tries again.
 */
package t3.shell;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.connman.shellinfo.ShellInfo;

/**
 * Knows the shell executables that have been asked about: each is run once with --version.
 */
public final class ShellRegistry {

    /**
     * Matches the first dotted triple of digits plus any non-space suffix; for example, output
     * "version v4.4.6-rc0" gives "4.4.6-rc0".
     */
    private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\S*)");
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private ShellRegistry() {
    }

    /** A shell executable and what it reported. */
    public static final class Entry {
        public final String path;
        public final ShellInfo info;

        Entry(String path, ShellInfo info) {
            this.path = path;
            this.info = info;
        }
    }

    public static Entry lookup(String path) throws IOException {
        Entry entry = ENTRIES.get(path);
        if (entry == null) {
            entry = new Entry(path, new ShellInfo(readVersion(path)));
            ENTRIES.put(path, entry);
        }
        return entry;
    }

    private static String readVersion(String path) throws IOException {
        // Merging the error stream lets a version printed on either stream be matched.
        Process process = new ProcessBuilder(path, "--version").redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream()) {
            // After thirty seconds the process is killed and the lookup fails.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException(path + " --version did not finish");
            }
            Matcher m = VERSION.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IOException(path + " printed no version");
            }
            return m.group(1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
