package t3.process;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * A running shell process; the exit hooks run when it ends, however it ends.
 */
public class ShellProcess {

    private final Process process;
    private final List<String> commandLine;

    ShellProcess(Process process, List<String> commandLine) {
        this.process = process;
        this.commandLine = commandLine;
    }

    public List<String> getCommandLine() {
        return commandLine;
    }

    /** The shell's output (standard output and error). */
    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public void addExitHook(Runnable hook) {
        // The hook runs once the process has ended, whether it exited, was destroyed or was
        // forced; a hook added after the end runs at once.
        process.onExit().thenRun(hook);
    }

    /** Asks the shell to exit, and ends it if it has not after two seconds. */
    public void stopGracefully() {
        try {
            // Autoflush sends "exit" straight to the shell instead of leaving it in the buffer.
            PrintStream in = new PrintStream(process.getOutputStream(), true);
            in.println("exit");
            if (!process.waitFor(2, TimeUnit.SECONDS)) {
                process.destroy();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the shell is still ended rather
            // than left running.
            Thread.currentThread().interrupt();
            process.destroy();
        } catch (RuntimeException e) {
            // Any runtime failure while asking the shell to exit falls back to ending it.
            Logger.debug(e);
            process.destroy();
        }
    }

    public void forceStop() {
        process.destroyForcibly();
    }
}
