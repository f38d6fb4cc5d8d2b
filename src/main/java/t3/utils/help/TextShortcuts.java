package t3.utils.help;

import org.eclipse.swt.custom.StyledText;

/**
 * Binds the shortcuts of a registry to a text editor, ahead of the editor's own key handling.
 */
public final class TextShortcuts {

    private TextShortcuts() {
    }

    public static void bindTo(StyledText text, ShortcutRegistry registry) {
        // A verify-key listener runs before StyledText acts on the key, so setting doit to false
        // stops the edit.
        text.addVerifyKeyListener(event -> {
            if (registry.fire(event.keyCode, event.stateMask, text)) {
                event.doit = false;
            }
        });
    }
}
