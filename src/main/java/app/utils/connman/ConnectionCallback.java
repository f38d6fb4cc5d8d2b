/*
 * Defines a progress sink for connect and shell-start work. Implementers supply getLog,
 * startProgress, log and finishProgress. Every default method calls only startProgress, log or
 * finishProgress, so step, check and error reports all end up in the same log.
 */
package app.utils.connman;

/**
 * Receives the progress of a connect or shell start. Implementations keep a log; the step and
 * check notifications are written into it.
 */
public interface ConnectionCallback {

    String getLog();

    void startProgress(String text);

    void log(String text, boolean reported, Throwable throwable, boolean error);

    void finishProgress();

    default void progress(String text) {
        startProgress(text);
    }

    default void checking(String text) {
        startProgress(text);
    }

    default void checkSucceeded() {
        log("OK", false, null, false);
    }

    default void checkFailed() {
        log("Failed", false, null, true);
    }

    default void startStep(String step) {
        startProgress(step);
    }

    default void finishStep(String step, boolean success, boolean reported) {
        log(step + (success ? ": OK" : ": Failed"), reported, null, !success);
    }

    default void reportError(boolean fatal, Exception e) {
        log(e.getMessage(), true, e, fatal);
    }

    /**
     * Logs the error as reported and fatal, then ends the progress; finished does the same without
     * the error flag.
     */
    default void failed(Exception e) {
        log(e.getMessage(), true, e, true);
        finishProgress();
    }

    default void finished(String text) {
        log(text, false, null, false);
        finishProgress();
    }
}
