package t3.process;

import java.io.IOException;
import java.util.List;

import app.utils.connman.ConnectionConfig;
import t3.utils.settings.AppSettings;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellSources;

/**
 * Starts the MongoDB shell chosen for a connection (its own setting or the global one) without a
 * database connection, rc files or prompt; the shell is connected by the commands sent to it.
 */
public class ShellProcessFactory {

    private static final ShellProcessFactory DEFAULT = new ShellProcessFactory();

    public static ShellProcessFactory getDefault() {
        return DEFAULT;
    }

    /** The shell executable the config asks for; the PATH's when none is set. */
    public ShellSource sourceFor(ConnectionConfig config) {
        // With global settings on, the connection's own shell choice is ignored.
        ShellSource source = config.isUseGlobalSettings() ? AppSettings.getInstance().getShellSource() : config.getMongoShell();
        // Whichever setting applies may be unset; the shell found on the PATH is then used.
        return source != null ? source : ShellSources.pathSource();
    }

    public List<String> getCommandLine(ConnectionConfig config) {
        // An empty prompt keeps the shell's echo off the lines the reader waits for.
        return List.of(sourceFor(config).getShellPath(), "--nodb", "--quiet", "--norc", "--shell", "--eval", "prompt = \"\"");
    }

    public ShellProcess start(ConnectionConfig config) throws IOException {
        List<String> commandLine = getCommandLine(config);
        // Error output is merged into standard output, so one reader of getInputStream drains both
        // and neither pipe fills up unread.
        Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
        return new ShellProcess(process, commandLine);
    }
}
