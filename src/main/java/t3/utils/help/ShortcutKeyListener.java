package t3.utils.help;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Fires the bindings of a registry on key presses; a handled key goes no further.
 */
public class ShortcutKeyListener extends KeyAdapter {

    private final ShortcutRegistry registry;

    private ShortcutKeyListener(ShortcutRegistry registry) {
        this.registry = registry;
    }

    public static ShortcutKeyListener create(ShortcutRegistry registry) {
        return new ShortcutKeyListener(registry);
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (registry.fire(event.keyCode, event.stateMask, event.widget)) {
            // Cancels the key's default handling only when a binding handled it; other keys pass
            // untouched.
            event.doit = false;
        }
    }
}
