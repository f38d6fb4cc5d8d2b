package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A status line at the bottom of the migration tab, shown only while it has text.
 */
final class StatusPanel {
    private final Label label;

    StatusPanel(Composite parent) {
        label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Starts hidden until there is text.
        clearStatus();
    }

    void setStatusText(String text) {
        label.setText(text);
        show(true);
    }

    void clearStatus() {
        label.setText("");
        show(false);
    }

    private void show(boolean visible) {
        ((GridData) label.getLayoutData()).exclude = !visible;
        label.setVisible(visible);
        // Relayout so the change in space shows at once.
        label.getParent().layout(true);
    }
}
