/*
 * Checks that a PathChooserField hands a typed path to its apply callback only when Enter is
 * pressed, while its change callback sees each edit.
 */
package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PathChooserFieldTest {

    /**
     * A new shell for each test instance, disposed after each test.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void enterAppliesTheTypedPathButOtherKeysDoNot() {
        List<String> changed = new ArrayList<>();
        List<String> applied = new ArrayList<>();
        // changed and applied record what the field reports; the last argument supplies null.
        PathChooserField field = new PathChooserField(shell, changed::add, applied::add, () -> null);
        field.text.setText("/data/dum");
        // A synthetic KeyDown does not change the text, so setText does the typing and the key
        // event only checks that 'p' does not apply anything.
        key(field, 'p', 'p');
        field.text.setText("/data/dump");
        key(field, SWT.CR, '\r');
        // Exactly one apply, from the Enter press, with the full path.
        assertEquals(List.of("/data/dump"), applied);
        assertEquals("/data/dump", changed.get(changed.size() - 1));
    }

    /**
     * Sends a KeyDown with both key code and character set, as the field's listener may read
     * either.
     */
    private static void key(PathChooserField field, int keyCode, char character) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.character = character;
        event.doit = true;
        field.text.notifyListeners(SWT.KeyDown, event);
    }
}
