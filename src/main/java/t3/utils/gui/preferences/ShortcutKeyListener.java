/*
 * Records a shortcut while keys are typed in a ShortcutDialog, writing into the dialog's
 * keyCombination and keyText fields and toggling its OK button.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import t3.utils.help.KeyCombination;

class ShortcutKeyListener implements KeyListener {
    final ShortcutDialog dialog;

    ShortcutKeyListener(ShortcutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Each press replaces the combination and disables OK, so a half-typed chord cannot be
        // confirmed.
        this.dialog.keyCombination = KeyCombination.fromKeyEvent(e);
        this.dialog.getButton(IDialogConstants.OK_ID).setEnabled(false);
        this.dialog.keyText.setText(this.dialog.keyCombination.formatKeyStroke());
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // OK is re-enabled and the combination applied on release only when the recorded
        // combination reports a key code.
        if (this.dialog.keyCombination != null && this.dialog.keyCombination.hasKeyCode()) {
            this.dialog.getButton(IDialogConstants.OK_ID).setEnabled(true);
            this.dialog.applyKeyCombination();
        }

    }
}
