package t3.utils.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import mongo.utils.Platform;
import t3.dump.DumpRuntime;

/**
 * Finds a MongoDB tool executable, in the tools folder set in the preferences first and then on
 * the PATH, and reads the options it supports from its help text.
 */
public class ToolLocator {

    /**
     * Matches long options such as "--archive"; single-dash flags are not collected.
     */
    private static final Pattern FLAG = Pattern.compile("(--[A-Za-z][A-Za-z0-9-]*)");

    private final String toolsFolder;

    public ToolLocator(DumpRuntime runtime) {
        this.toolsFolder = runtime.getToolsFolder();
    }

    /** The executable of the tool, such as "mongodump". */
    public File find(String toolName) throws ToolNotFoundException {
        // Windows executables need the .exe suffix for the file check below.
        String fileName = Platform.isWindows() ? toolName + ".exe" : toolName;
        List<String> folders = new ArrayList<>();
        // Searched before the PATH, so the preferred folder wins over any copy on the PATH.
        if (toolsFolder != null && !toolsFolder.isBlank()) {
            folders.add(toolsFolder);
        }
        String path = System.getenv("PATH");
        if (path != null) {
            folders.addAll(List.of(path.split(File.pathSeparator)));
        }
        for (String folder : folders) {
            File f = new File(folder, fileName);
            if (f.isFile() && f.canExecute()) {
                return f;
            }
        }
        throw new ToolNotFoundException(toolName);
    }

    /** The flags that the executable lists in its --help output. */
    public static List<String> readFlags(File executable) {
        List<String> flags = new ArrayList<>();
        try {
            // Merging stderr means help written there is read too, and that pipe cannot fill and
            // stall the process.
            Process p = new ProcessBuilder(executable.getAbsolutePath(), "--help").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    Matcher m = FLAG.matcher(line);
                    while (m.find()) {
                        flags.add(m.group(1));
                    }
                }
            }
            p.waitFor();
        } catch (Exception e) {
            Logger.warn(e, "Failed to read the options of {0}", executable);
        }
        return flags;
    }
}
