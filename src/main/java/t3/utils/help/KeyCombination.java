package t3.utils.help;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * A combination of a key, like the <code>a</code> key, and a state mask, like the <code>SHIFT</code> key. The {@link #hashCode()} and {@link #equals(Object)}
 * methods are overridden to simply compare the key code and state mask. All other elements of a JFace swt <code>KeyStroke</code> are ignored. This allows
 * {@link KeyCombination} instances to be used on a {@link Map} or {@link Set} to test quickly whether a {@link #matches(int, int)} with a key code and state
 * mask.<br>
 * Instances should only be created using factory methods available in this class.
 */
public class KeyCombination implements KeyMatcher {
    private final int modifiers;
    private final int keyCode;

    /**
     * Returns a new {@link KeyCombination} for the specified {@code modifiers} and {@code keyCode}.
     *
     * @param modifiers the modifier keys (a state mask)
     * @param keyCode the key code
     */
    public static KeyCombination of(int modifiers, int keyCode) {
        return new KeyCombination(modifiers, keyCode);
    }

    /**
     * Returns a new {@link KeyCombination} for the specified {@code keyCode}.
     *
     * @param keyCode the key code
     */
    public static KeyCombination ofKeyCode(int keyCode) {
        return new KeyCombination(0, keyCode);
    }

    /**
     * Returns a new {@link KeyCombination} for the specified {@code accelerator}.
     *
     * @param accelerator an accelerator as defined by Eclipse Jface Bind
     */
    public static KeyCombination fromAccelerator(int accelerator) {
        // This splits a packed accelerator into its two parts. For example, SWT.CTRL | 'a' gives
        // modifiers SWT.CTRL and key code 'a'.
        return of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
    }

    /**
     * Returns a new {@link KeyCombination} derived from the specified {@code keyEvent}.
     *
     * @param keyEvent the SWT key event
     */
    public static KeyCombination fromKeyEvent(KeyEvent keyEvent) {
        // The unmodified accelerator keeps the base key, not the character that a held modifier
        // such as SHIFT would produce.
        return fromAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(keyEvent));
    }

    private KeyCombination(int modifiers, int keyCode) {
        // Any bit outside SWT.MODIFIER_MASK is rejected. This catches swapped arguments, such as
        // of('a', SWT.CTRL).
        if ((modifiers & SWT.MODIFIER_MASK) != modifiers) {
            throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have you mixed up your arguments perhaps?");
        }
        this.modifiers = modifiers;
        // The key code is stored normalized, so equals and hashCode treat equivalent key codes as
        // one combination.
        this.keyCode = ShortcutHelper.normalizeKeyCode(keyCode);
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // The keyCode argument is compared as given, so callers pass it in the same normalized
        // form. Modifiers are compared through ShortcutHelper rather than with the exact == that
        // equals uses.
        return this.keyCode == keyCode && ShortcutHelper.sameModifiers(modifiers, stateMask);
    }

    /**
     * Returns the full state mask (e.g. represents the <code>SHIFT</code> key)
     */
    public int getModifiers() {
        return modifiers;
    }

    /**
     * Returns the key code without the state mask
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Returns the combined state mask and key code
     */
    public int getAccelerator() {
        // The modifiers occupy only SWT.MODIFIER_MASK bits, so OR-ing rebuilds the accelerator
        // that fromAccelerator splits.
        return modifiers | keyCode;
    }

    /**
     * Returns the formatted key stroke.<br>
     * See {@link SWTKeySupport#getKeyFormatterForPlatform()}
     */
    public String formatKeyStroke() {
        return SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(modifiers | keyCode));
    }

    /**
     * Whether the key code is present
     */
    public boolean hasKeyCode() {
        // Zero means no key, for example a combination that holds only modifiers.
        return keyCode != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        KeyCombination other = (KeyCombination) obj;
        // Only these two fields count, in line with hashCode, so instances can serve as Map keys
        // or Set elements.
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        return formatKeyStroke();
    }
}
