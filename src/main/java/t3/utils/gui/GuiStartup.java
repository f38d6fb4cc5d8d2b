package t3.utils.gui;

import org.eclipse.jface.window.Window;

import t3.common.errors.reporting.ErrorReporter;

/**
 * Settings of the GUI toolkit made once, before the first window opens.
 */
public final class GuiStartup {
    private GuiStartup() {
    }

    /**
     * Errors thrown in the event loop of a JFace window go to the error reporter.
     */
    public static void initialize() {
        // One handler for all JFace windows; a later call replaces it.
        Window.setExceptionHandler(ErrorReporter.INSTANCE::handleCaughtException);
    }
}
