package t3.mongotools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.importexport.tasks.executors.ToolProcess;

/**
 * One mongorestore run against a connection: its arguments and the dump it reads.
 */
public class RestoreCommand {

    private final File executable;
    private final String uri;
    private List<String> arguments = new ArrayList<>();
    private String inputPath;
    private ToolProcess process;

    RestoreCommand(File executable, String uri) {
        this.executable = executable;
        this.uri = uri;
    }

    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    /** The dump folder or .bson file; archives are named by --archive in the arguments instead. */
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Order: executable, --uri, the set arguments, then the input path last as the positional
     * argument. Without an input path nothing follows the arguments, as when --archive names the
     * source.
     */
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(executable.getAbsolutePath());
        command.add("--uri=" + uri);
        command.addAll(arguments);
        if (inputPath != null) {
            command.add(inputPath);
        }
        return command;
    }

    /** Runs mongorestore to its end, handing each line it prints to the handler. */
    public void run(Consumer<String> lineHandler) throws Exception {
        // Kept so cancel can reach the running process; cancel before run does nothing.
        process = new ToolProcess(buildCommand());
        process.run(lineHandler);
    }

    public void cancel() {
        if (process != null) {
            process.cancel();
        }
    }
}
