/*
 * Fluent step between ShortcutRegistry.bind and registration: it holds a key matcher and a
 * condition that initially accepts every context. Nothing is registered until execute or
 * executeAction appends a ShortcutBinding to the registry's list, and each call appends another
 * binding.
 */
package t3.utils.help;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * This class is used to compose a shortcut
 */
public class ShortcutBuilder {

    private final KeyMatcher matcher;
    private Predicate condition;
    final ShortcutRegistry registry;

    ShortcutBuilder(ShortcutRegistry registry, KeyMatcher matcher) {
        this.registry = registry;
        this.condition = t -> true;
        this.matcher = matcher;
    }

    /**
     * Declare the predicate used in action
     */
    public ShortcutBuilder enabledWhen(Supplier<Boolean> supplier) {
        // The supplier is polled on every key check and ignores the context object handed to the
        // predicate.
        return this.withCondition(v -> supplier.get());
    }

    public ShortcutBuilder withCondition(Predicate condition) {
        this.condition = condition;
        return this;
    }

    public void execute(Runnable action) {
        // The Runnable is wrapped as an action that always reports true, so fire returns true once
        // it has run.
        this.registry.bindings.add(new ShortcutBinding(registry, matcher, condition, () -> {
            action.run();
            return true;
        }));
    }

    /**
     * Registers the action for this shortcut
     */
    public void executeAction(ShortcutAction action) {
        this.registry.bindings.add(new ShortcutBinding(registry, matcher, condition, action));
    }
}
