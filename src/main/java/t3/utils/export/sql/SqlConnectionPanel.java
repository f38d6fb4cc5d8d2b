/*
 * Lets the user pick a saved SQL connection from a read-only combo, create one in a small dialog,
 * and connect or disconnect with one button. The combo is refilled from ConnectionLocators
 * whenever its listeners fire, and the chosen connection is kept by id. Connecting goes through
 * the application's openSqlConnection and hands the resulting MetadataProvider to the listener.
 * The connected state changes only in setConnection and reset; connectOrDisconnect changes
 * neither.
 */
package t3.utils.export.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionLocators;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.connman.listeners.ChangeListener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.swt.AsyncUtils;

/**
 * Chooses a saved SQL connection, adds new ones and connects; the listener receives the open
 * connection, or null on disconnecting.
 */
public class SqlConnectionPanel extends t3.utils.export.panels.ExportPanel {
    private final Combo combo;
    private final Button connectButton;
    private final Consumer<MetadataProvider> listener;
    /**
     * Runs parallel to the combo's items, so combo index i is configs.get(i).
     */
    private final List<SqlConnectionConfig> configs = new ArrayList<>();
    /**
     * Set only by setConnection and cleared by reset; it decides whether the button connects or
     * disconnects.
     */
    private boolean connected;

    public SqlConnectionPanel(Composite parent, Consumer<MetadataProvider> listener) {
        super(parent, 3);
        this.listener = listener;
        combo = new Combo(this, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(200, SWT.DEFAULT));
        connectButton = new Button(this, SWT.PUSH);
        connectButton.addListener(SWT.Selection, e -> connectOrDisconnect());
        Button add = new Button(this, SWT.PUSH);
        add.setText("New...");
        add.addListener(SWT.Selection, e -> addConnection());
        // The reload is queued through AsyncUtils.asyncExec on this panel instead of running
        // inside the event. The listener is removed on dispose, so no reload reaches a disposed
        // panel.
        ChangeListener reload = () -> AsyncUtils.asyncExec(this, this::loadConnections);
        ConnectionLocators.getInstance().getListeners().addListener(reload);
        addDisposeListener(e -> ConnectionLocators.getInstance().getListeners().removeListener(reload));
        // Runs after the button exists, so the guard in reset passes and the controls start
        // disconnected.
        reset();
    }

    /** Lists the saved SQL connections, keeping the current choice. */
    @Override
    public void loadConnections() {
        int index = combo.getSelectionIndex();
        // The choice is remembered by id because refilling can move a config to another index. For
        // example, the chosen config at index 2 moves to index 3 if a new one is listed before it.
        UUID selected = index < 0 ? null : configs.get(index).getId();
        configs.clear();
        configs.addAll(ConnectionLocators.getInstance().getItems());
        combo.setItems(configs.stream().map(c -> c.getDisplayName(false)).toArray(String[]::new));
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getId().equals(selected)) {
                combo.select(i);
            }
        }
        // If the old choice is gone or nothing was chosen, the first connection is picked. An
        // empty list leaves no selection, and connecting then does nothing.
        if (combo.getSelectionIndex() < 0 && !configs.isEmpty()) {
            combo.select(0);
        }
    }

    @Override
    public void setConnection(SqlConnectionConfig config) {
        super.setConnection(config);
        connected = true;
        connectButton.setText("Disconnect");
        // The combo is locked while connected, so the choice cannot differ from the open
        // connection.
        combo.setEnabled(false);
        // The label's text changed width: the row it sits in is laid out again.
        getParent().layout(true, true);
    }

    @Override
    public void reset() {
        super.reset();
        // reset can run while connectButton is still null; in that case only the parent's reset
        // applies.
        if (connectButton != null) {
            connected = false;
            connectButton.setText("Connect");
            combo.setEnabled(true);
            getParent().layout(true, true);
        }
    }

    private void connectOrDisconnect() {
        if (connected) {
            // Disconnecting only tells the listener; connected stays true until reset is called.
            listener.accept(null);
            return;
        }
        int index = combo.getSelectionIndex();
        if (index < 0) {
            return;
        }
        // The button stays disabled until one of the two callbacks runs, so a second click cannot
        // start another open.
        connectButton.setEnabled(false);
        AppWindow.getInstance().getApp().openSqlConnection(configs.get(index).getId(),
                provider -> AsyncUtils.asyncExec(this, () -> {
                    connectButton.setEnabled(true);
                    listener.accept(provider);
                }),
                error -> AsyncUtils.asyncExec(this, () -> {
                    connectButton.setEnabled(true);
                    Dialogs.showError(getShell(), "Unable to connect", error);
                }));
    }

    private void addConnection() {
        NewConnectionDialog dialog = new NewConnectionDialog(getShell());
        if (dialog.open() == Dialog.OK) {
            ConnectionLocators.getInstance().save(dialog.config);
            loadConnections();
            // The new config is found by id in the refreshed list and then selected.
            combo.select(configs.indexOf(configs.stream().filter(c -> c.getId().equals(dialog.config.getId())).findFirst().get()));
        }
    }

    /** Asks for a name, a JDBC URL, a user and a password. */
    private static final class NewConnectionDialog extends Dialog {
        /**
         * Index 0 holds the name, 1 the JDBC URL, 2 the user and 3 the password; only index 3 is
         * masked.
         */
        private final Text[] fields = new Text[4];
        SqlConnectionConfig config;

        NewConnectionDialog(Shell shell) {
            super(shell);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("New SQL connection");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            String[] labels = {"Name:", "JDBC URL:", "User:", "Password:"};
            for (int i = 0; i < labels.length; i++) {
                new Label(area, SWT.NONE).setText(labels[i]);
                fields[i] = new Text(area, SWT.BORDER | (i == 3 ? SWT.PASSWORD : SWT.NONE));
                fields[i].setLayoutData(new GridData(350, SWT.DEFAULT));
            }
            fields[1].setMessage("jdbc:postgresql://localhost:5432/database");
            return area;
        }

        @Override
        protected void okPressed() {
            // The prefix is checked before trimming, so " jdbc:x" fails while "jdbc:x " passes.
            if (fields[0].getText().isBlank() || !fields[1].getText().startsWith("jdbc:")) {
                Dialogs.showError(getShell(), "New SQL connection", "Enter a name and a URL that starts with jdbc:");
                // Returning without calling super.okPressed keeps the dialog open and leaves
                // config null.
                return;
            }
            // The name and URL are trimmed; the user and password are kept exactly as typed.
            config = new SqlConnectionConfig(UUID.randomUUID(), fields[0].getText().trim(), fields[1].getText().trim(),
                    fields[2].getText(), fields[3].getText());
            super.okPressed();
        }
    }
}
