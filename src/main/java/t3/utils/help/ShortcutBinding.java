package t3.utils.help;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 * This class is used to execute actions only when enabled. That is, complies certain condition.
 */
class ShortcutBinding {

    final KeyMatcher matcher;
    private final Predicate condition;
    final ShortcutAction action;
    final ShortcutRegistry registry;

    /**
     * The condition and the action must not be null. The matcher and the registry are not checked.
     */
    ShortcutBinding(ShortcutRegistry registry, KeyMatcher matcher, Predicate condition, ShortcutAction action) {
        this.registry = registry;
        Validate.notNull(condition);
        Validate.notNull(action);
        this.matcher = matcher;
        this.condition = condition;
        this.action = action;
    }

    /**
     * The context is passed to the condition unchanged and may be null when called through
     * isKeyBound or fireKey.
     */
    final boolean checkCondition(Object context) {
        return this.condition.test(context);
    }
}
