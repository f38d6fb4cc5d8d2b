package t3.utils.help;

import org.eclipse.swt.widgets.Control;

/**
 * Binds the shortcuts of a registry to a control and to the controls inside it.
 */
public final class ActionBinder {

    private ActionBinder() {
    }

    /** Fires the registry's bindings on key presses in the control or any of its children. */
    public static void attach(Control control, ShortcutRegistry registry) {
        // Each control gets its own listener, so a key fires in whichever control has focus.
        ShortcutSupport.attach(control, registry);
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            // Binds only the children that exist now; controls added later get no listener.
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                attach(child, registry);
            }
        }
    }
}
