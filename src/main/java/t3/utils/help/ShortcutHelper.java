package t3.utils.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.settings.AppSettings;
import t3.utils.settings.ChangeListener;
import t3.utils.swt.AsyncUtils;
import t3.utils.gui.ExtendedMenuItem;

/**
 * A utility class to manage keyboard shortcuts and tooltips in a UI application.
 */
public class ShortcutHelper {

    /**
     * Binds an accelerator to a given MenuItem.
     *
     * @param item   The MenuItem to bind the accelerator to.
     * @param action The UiAction containing the accelerator.
     */
    public static void bindAccelerator(MenuItem item, UiAction action) {
        // Only the first key combination becomes the menu accelerator.
        item.setAccelerator(action.getFirstAccelerator());
    }

    /**
     * Binds a control shortcut to a given ExtendedMenuItem.
     * This method registers the further key combinations of the provided action and sets up a listener
     * to update the accelerator when the shortcut settings change.
     *
     * @param control  The ExtendedMenuItem to which the shortcut is bound.
     * @param action   The UiAction containing the accelerator and key combinations.
     * @param registry The shortcut registry to register the keyboard shortcut.
     */
    public static void bindControlShortcut(final ExtendedMenuItem control, final UiAction action, ShortcutRegistry registry) {
        // Set the first accelerator on the control.
        control.setAccelerator(action.getFirstAccelerator(), true);

        // Bind a shortcut to the provided action, enabling it when the item is not disposed and enabled.
        registry.bind((keyCode, modifiers) -> action.getKeyCombinations().stream()
                        .skip(1) // Skip the first accelerator, which is set on the control itself
                        .anyMatch(combination -> combination.matches(keyCode, modifiers)))
                .withCondition(v -> !control.isDisposed() && control.isEnabled())
                .execute(() -> control.notifyListeners(SWT.Selection, new Event()));

        // Create a change listener to update the accelerator when the shortcut settings change.
        ChangeListener changeListener = keys -> AsyncUtils.asyncExec(control, () -> {
            if (keys.contains("shortcutManager")) {
                control.setAccelerator(action.getFirstAccelerator(), true);
            }
        });

        // Attach the change listener to the application settings.
        AppSettings.getInstance().addChangeListener(changeListener);

        // Add a dispose listener to clean up when the control is disposed.
        control.addDisposeListener(e -> {
            AppSettings.getInstance().removeChangeListener(changeListener);
        });
    }

    /**
     * Updates the tooltip of a ToolItem with the given text and action.
     *
     * @param item      The ToolItem to update the tooltip of.
     * @param text      The text at the start of the tooltip.
     * @param uiAction  The UiAction containing the accelerator.
     * @param tagName   The text appended at the end of the tooltip.
     */
    public static void updateToolTip(ToolItem item, String text, UiAction uiAction, String tagName) {
        // A disposed item is skipped silently, because queued async updates can run after
        // disposal.
        if (item.isDisposed()) {
            return;
        }
        String accelerator = uiAction.formatFirstKeyCombination();
        // With no shortcut the tooltip is just text plus tagName; otherwise it becomes, for
        // example, "Save (Ctrl+S)" followed by the tag.
        if(accelerator.isEmpty()) {
            accelerator = "";
        } else {
            accelerator = " (" + accelerator + ")";
        }
        item.setToolTipText(text + accelerator + tagName);
    }

    /**
     * Binds a tooltip to a ToolItem with the given text and action, and sets up a listener to update the tooltip when shortcuts change.
     *
     * This method first calls {@code updateToolTip} to set the initial tooltip based on the provided text, action, and tag.
     * It then creates a change listener that will update the tooltip whenever the shortcut data changes. This ensures that
     * the tooltip always reflects the current shortcut configuration.
     *
     * The change listener is added to the AppSettings instance to respond to changes in the shortcut manager. A dispose
     * listener is also added to the ToolItem to remove the change listener when the item is disposed.
     *
     * @param item  The ToolItem to which the tooltip is bound.
     * @param text  The initial text to display in the tooltip.
     * @param action The UiAction whose shortcut is shown in the tooltip.
     * @param tag   The text appended at the end of the tooltip.
     */
    public static void bindToolTip(ToolItem item, String text, UiAction action, String tag) {
        // The tooltip is set once right away, then refreshed whenever the shortcut settings
        // change.
        updateToolTip(item, text, action, tag);

        // Create a change listener to update the tooltip when shortcuts change
        ChangeListener changeListener = keys -> AsyncUtils.asyncExec(item, () -> {
            if (keys.contains("shortcutManager")) {
                updateToolTip(item, text, action, tag);
            }
        });

        // Attach the change listener to the application settings
        AppSettings.getInstance().addChangeListener(changeListener);

        // Add a dispose listener to clean up when the ToolItem is disposed
        item.addDisposeListener(e -> AppSettings.getInstance().removeChangeListener(changeListener));
    }

    /**
     * Sets a tooltip for the given `ToolItem` with the provided text and action.
     *
     * @param item The `ToolItem` to set the tooltip for.
     * @param text The text to display in the tooltip.
     * @param action The `UiAction` for the tooltip.
     */
    public static void setToolTip(ToolItem item, String text, UiAction action) {
        // No tag is appended.
        bindToolTip(item, text, action, "");
    }

    /**
     * Codes above 0xFFFF fall outside the char range and are returned unchanged. Letters are
     * uppercased, so 'a' (97) becomes 'A' (65); every other code is kept as is.
     */
    public static int normalizeKeyCode(int keyCode) {
        if (keyCode > 0xFFFF) {
            return keyCode;
        } else {
            return Character.isDefined(keyCode) && Character.isLetter(keyCode) ? Character.toUpperCase(keyCode) : keyCode;
        }
    }

    /**
     * Matches printable keys pressed with no modifier at all.
     */
    public static KeyMatcher printableKeyMatcher() {
        return (keyCode, modifiers) -> modifiers == 0 && AsyncUtils.isPrintableKey(keyCode);
    }

    /**
     * Bits outside SWT.MODIFIER_MASK are ignored, so only the modifier keys are compared.
     */
    public static boolean sameModifiers(int modsA, int modsB) {
        return (modsA & SWT.MODIFIER_MASK) == (modsB & SWT.MODIFIER_MASK);
    }
}
