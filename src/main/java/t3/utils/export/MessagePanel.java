/*
 * Shows one error line, a warning icon beside wrapping text, inside its parent. showError fills
 * both labels, makes the panel visible and lays the parent out again, while clearMessage empties
 * both labels and hides the panel; the constructor calls clearMessage so a new panel starts
 * hidden.
 */
package t3.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

/**
 * A line that shows an error message with its icon, and hides itself when cleared.
 */
public class MessagePanel extends Composite {

    private final Label icon;
    private final Label text;

    public MessagePanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        icon = new Label(this, SWT.NONE);
        text = new Label(this, SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        clearMessage();
    }

    public void showError(String message) {
        icon.setImage(IconPaths.getImage(IconNames.Warning));
        text.setText(message);
        setVisible(true);
        // Lays out the whole parent tree again so the newly visible panel and its wrapped text get
        // room.
        getParent().layout(true, true);
    }

    /**
     * Empty text counts as no message, so calling showError with an empty string also gives false
     * here.
     */
    public boolean hasMessage() {
        return !text.getText().isEmpty();
    }

    public void clearMessage() {
        icon.setImage(null);
        text.setText("");
        setVisible(false);
    }
}
