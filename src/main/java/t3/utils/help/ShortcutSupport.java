package t3.utils.help;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Connects the bindings of a registry to controls.
 */
public final class ShortcutSupport {

    private ShortcutSupport() {
    }

    /** Fires the registry's bindings on the key presses of the control. */
    public static void attach(Control control, ShortcutRegistry registry) {
        // Each call adds another listener, so attaching the same control twice fires the registry
        // twice per key.
        control.addKeyListener(keyListener(registry));
    }

    public static KeyListener keyListener(ShortcutRegistry registry) {
        return ShortcutKeyListener.create(registry);
    }
}
