package t3.utils.gui;

/**
 * A tab that moves the keyboard focus between its own areas before the window moves it to the
 * next or previous tab. A tab without inner areas keeps the defaults and consumes nothing.
 */
public interface FocusAwareControl {

    /** True when the focus moved inside this control, so the caller must not move it further. */
    default boolean focusNext() {
        return false;
    }

    /**
     * Same rule as focusNext: false lets the window go to the previous tab.
     */
    default boolean focusPrevious() {
        return false;
    }

    /** Puts the focus back on the control's first area; the default has only one. */
    default void resetFocus() {
    }
}
