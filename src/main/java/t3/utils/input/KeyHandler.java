package t3.utils.input;

import org.eclipse.swt.events.KeyEvent;

/**
 * Receives the key presses of a control.
 */
@FunctionalInterface
public interface KeyHandler {

    /**
     * Called for each key press the control reports.
     */
    void keyPressed(KeyEvent event);
}
