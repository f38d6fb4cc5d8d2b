package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * A message with a set of buttons; open returns the index of the button chosen, or -1 when the
 * dialog is closed.
 */
public class ChoiceDialog extends MessageDialog {

    public ChoiceDialog(Shell shell, String title, Image image, String message, int kind, String[] buttons, int defaultIndex) {
        // Reorders the arguments: JFace takes the default index before the button labels.
        super(shell, title, image, message, kind, defaultIndex, buttons);
    }
}
