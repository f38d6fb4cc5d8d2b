package t3.utils.help;

/**
 * The action of a shortcut binding; returns whether it handled the key.
 */
@FunctionalInterface
public interface ShortcutAction {

    boolean run();
}
