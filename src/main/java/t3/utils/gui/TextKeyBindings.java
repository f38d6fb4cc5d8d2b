package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Adds the editing keys that plain text fields lack on some platforms: select all with MOD1+A.
 */
public final class TextKeyBindings {

    private TextKeyBindings() {
    }

    public static void install(Text text) {
        text.addListener(SWT.KeyDown, e -> {
            // The modifiers must match exactly, so MOD1 together with Shift or Alt does not select
            // all. Both cases of the key code are accepted.
            if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                text.selectAll();
                // Stops the key from reaching the field.
                e.doit = false;
            }
        });
    }
}
