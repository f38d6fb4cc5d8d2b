package t3.eldanex.gui.widgets;

import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import mongo.utils.PluralText;

/**
 * Asks, inside a panel, which open connection an action on a subject should use; the chosen
 * connection and the subject go to the consumer.
 */
public final class ConnectionSelector {
    private final Composite parent;

    public ConnectionSelector(Composite parent) {
        this.parent = parent;
    }

    /** The connection given is chosen first when it is open; the subject is cut to widthLimit characters. */
    public void show(Connection connection, String subject, String action, int widthLimit, BiConsumer onChosen) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(3, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label label = new Label(panel, SWT.NONE);
        label.setText("Select the connection to " + action + " '" + PluralText.abbreviate(subject, widthLimit) + "':");
        Combo combo = new Combo(panel, SWT.READ_ONLY);
        List<Connection> open = AppWindow.getInstance().getTreeView().getOpenConnections();
        combo.setItems(open.stream().map(Connection::getName).toArray(String[]::new));
        // indexOf gives -1 when the connection is not open, so the first open one is chosen.
        combo.select(Math.max(0, open.indexOf(connection)));
        Button choose = new Button(panel, SWT.PUSH);
        choose.setText("OK");
        // With no open connections OK stays disabled, so the listener never reads an empty list.
        choose.setEnabled(!open.isEmpty());
        choose.addListener(SWT.Selection, e -> {
            onChosen.accept(open.get(combo.getSelectionIndex()), subject);
            panel.dispose();
            // Lays out again so that the disposed panel's space is taken back.
            parent.layout(true, true);
        });
        // The new panel appears only after this layout.
        parent.layout(true, true);
    }
}
