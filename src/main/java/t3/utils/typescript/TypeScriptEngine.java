package t3.utils.typescript;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import mongo.utils.NamedThread;

/**
 * The JavaScript runtime (Node.js, the "node" command or the one the system property 3t.node
 * names) that script editing relies on. Starting checks that the runtime answers; stopping ends
 * the runtime process if one is left.
 */
public final class TypeScriptEngine {
    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    /**
     * Volatile because start and stop run on their own threads while other threads read these
     * fields.
     */
    private volatile Throwable lastError;
    private volatile Process process;

    private TypeScriptEngine() {
    }

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    public Throwable getLastError() {
        return lastError;
    }

    /**
     * Starts in the background and tells the callback whether the runtime answered.
     */
    public void startAsync(Consumer<Boolean> callback) {
        new NamedThread(() -> callback.accept(start()), "TypeScriptEngine::start").start();
    }

    private boolean start() {
        try {
            // The 3t.node property overrides the command; otherwise "node" is looked up on the
            // PATH.
            process = new ProcessBuilder(System.getProperty("3t.node", "node"), "--version").redirectErrorStream(true).start();
            // Waits at most 30 seconds; exitValue is read only after the process has ended,
            // because it throws while the process runs.
            if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("The JavaScript runtime did not answer.");
            }
            lastError = null;
            return true;
        } catch (IOException | InterruptedException | RuntimeException e) {
            // A failure returns false and keeps its cause for getLastError.
            lastError = e;
            return false;
        }
    }

    public void stopAsync(Consumer<Boolean> callback) {
        new NamedThread(() -> {
            Process running = process;
            if (running != null && running.isAlive()) {
                // destroy does not wait for the process to end, so the check below may still see
                // it alive and report false.
                running.destroy();
            }
            // True as well when no process was ever started.
            callback.accept(running == null || !running.isAlive());
        }, "TypeScriptEngine::stop").start();
    }
}
