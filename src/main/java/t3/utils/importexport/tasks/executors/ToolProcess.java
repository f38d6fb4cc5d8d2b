/*
 * Starts an external command and streams its merged output line by line to the caller's handler.
 * After the output ends it waits for the exit code and fails with the last lines when that code is
 * not zero. cancel may be called from another thread to end a running process.
 */
package t3.utils.importexport.tasks.executors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs a MongoDB tool, hands each line it prints to a handler and fails with its last lines
 * when it exits with an error.
 */
public class ToolProcess {

    private final List<String> command;
    /**
     * Volatile so that cancel on another thread sees the process that run started.
     */
    private volatile Process process;

    public ToolProcess(List<String> command) {
        this.command = command;
    }

    public void run(Consumer<String> lineHandler) throws IOException, InterruptedException {
        // Merging stderr into stdout lets the one reader see error messages too, so no second pipe
        // is left unread.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Deque<String> last = new ArrayDeque<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                lineHandler.accept(line);
                last.addLast(line);
                // Only the newest five lines are kept, for the failure message.
                if (last.size() > 5) {
                    last.removeFirst();
                }
            }
        }
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException(command.get(0) + " failed (exit code " + code + "):\n" + String.join("\n", last));
        }
    }

    public void cancel() {
        if (process != null) {
            process.destroy();
        }
    }
}
