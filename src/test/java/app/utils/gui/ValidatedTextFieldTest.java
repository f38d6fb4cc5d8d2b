/*
 * Checks where ValidatedTextField inserts date and time tokens: before the insertion marker when
 * one is set, else at the end of the value.
 */
package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ValidatedTextFieldTest {

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void dateTokensGoBeforeTheMarkerOrAtTheEnd() {
        // The callbacks do nothing, and the last supplier gives the default value "export.json".
        ValidatedTextField field = new ValidatedTextField(shell, value -> { }, () -> null, () -> "export.json");
        field.setValue("export.json");
        field.setInsertionMarker(".json");
        // Passing null works because the listener ignores the event; "${date}" lands right before
        // ".json".
        new InsertDateListener(field).widgetSelected(null);
        assertEquals("export${date}.json", field.getValue());

        // With the marker cleared, "${time}" is added after the whole value, ".json" included.
        field.setInsertionMarker(null);
        new InsertTimeListener(field).widgetSelected(null);
        assertEquals("export${date}.json${time}", field.getValue());
    }
}
