package t3.utils.export.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sqlnosql.connection.SqlConnectionConfig;

/**
 * A panel that shows which SQL connection an import or export works with.
 */
public abstract class ExportPanel extends Composite {
    private final Label connectionLabel;

    public ExportPanel(Composite parent, int columns) {
        super(parent, SWT.NONE);
        // One column more than asked for, because the connection label is created first and takes
        // the first cell of each row.
        GridLayout layout = new GridLayout(columns + 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        connectionLabel = new Label(this, SWT.NONE);
        connectionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The label reads "(not connected)" until setConnection is called.
        reset();
    }

    /** Shows the connection the panel works with. */
    public void setConnection(SqlConnectionConfig config) {
        // config must not be null; reset() is how the label returns to the unconnected text.
        connectionLabel.setText(config.getDisplayName(true));
    }

    /** Lists the connections the panel offers. */
    public abstract void loadConnections();

    /** Shows that no connection is open. */
    public void reset() {
        connectionLabel.setText("(not connected)");
    }
}
