/*
 * Builds a two-column form: a read-only combo of the connection manager's saved connections, then
 * text fields for the database and the collection, with each label prefixed by the mode's title.
 * Combo item i and entry i of the connections list are the same connection, so a selection index
 * leads straight to its config. Any combo selection, any text edit and every setConnectionName
 * call runs the change listener. getValidationErrors checks the selection and the trimmed names,
 * and adds the messages from the name validator.
 */
package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import mongo.utils.NameValidator;

/**
 * Picks a connection, a database and a collection, and reports what is missing or not a valid
 * name. Every change runs the change listener.
 */
public class TargetPanel extends Composite {

    /**
     * Kept in combo order, so getConnection and setConnectionName can use one index for both the
     * combo and this list.
     */
    private final List<ConnectionConfig> connections = new ArrayList<>();
    private final Combo connectionCombo;
    private final Text databaseText;
    private final Text collectionText;
    /**
     * Starts as a no-op, so events fired before setChangeListener is called do nothing.
     */
    private Runnable changeListener = () -> { };

    private TargetPanel(Composite parent, TargetPanelOptions options, int indent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = indent;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(this, SWT.NONE).setText(options.mode.title + " connection:");
        connectionCombo = new Combo(this, SWT.READ_ONLY);
        connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Each entry is cast to ConnectionConfig, so any other type from getAllConnections throws
        // ClassCastException here.
        for (Object o : ConnectionManager.getInstance().getAllConnections()) {
            connections.add((ConnectionConfig) o);
            connectionCombo.add(((ConnectionConfig) o).getName());
        }
        connectionCombo.addListener(SWT.Selection, e -> changeListener.run());
        new Label(this, SWT.NONE).setText(options.mode.title + " database:");
        databaseText = new Text(this, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        databaseText.addListener(SWT.Modify, e -> changeListener.run());
        new Label(this, SWT.NONE).setText(options.mode.title + " collection:");
        collectionText = new Text(this, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        collectionText.addListener(SWT.Modify, e -> changeListener.run());
    }

    public static TargetPanel create(Composite parent, TargetPanelOptions options, int indent) {
        return new TargetPanel(parent, options, indent);
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    /** Selects the connection of that name; an unknown name clears the selection. */
    public void setConnectionName(String name) {
        // Deselects first, so a name with no match, including null, leaves nothing selected; if
        // names repeat, the last match wins.
        connectionCombo.deselectAll();
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).getName().equals(name)) {
                connectionCombo.select(i);
            }
        }
        // Runs the listener even when the selection did not change.
        changeListener.run();
    }

    public void setConnection(Connection connection) {
        setConnectionName(connection == null ? null : connection.getName());
    }

    /** The chosen connection: the open one when connected, else a closed one for its settings. */
    public Connection getConnection() {
        int index = connectionCombo.getSelectionIndex();
        if (index < 0) {
            return null;
        }
        ConnectionConfig config = connections.get(index);
        // Prefers an already open connection with this config's id; otherwise it builds a new
        // Connection from the config, which this method does not open.
        Connection open = AppWindow.getInstance().getApp().findConnection(config.getId(), false);
        return open != null ? open : new Connection(config);
    }

    public String getDatabase() {
        return databaseText.getText().trim();
    }

    public void setDatabase(String database) {
        databaseText.setText(database == null ? "" : database);
    }

    public String getCollection() {
        return collectionText.getText().trim();
    }

    public void setCollection(String collection) {
        collectionText.setText(collection == null ? "" : collection);
    }

    public List<String> getValidationErrors() {
        List<String> errors = new ArrayList<>();
        // Each check adds its own message, so an empty form yields three errors: connection,
        // database and collection.
        if (connectionCombo.getSelectionIndex() < 0) {
            errors.add("No target connection selected");
        }
        if (getDatabase().isEmpty()) {
            errors.add("No target database specified");
        } else {
            // The validator runs only on a non-empty trimmed name; each item it returns is turned
            // into text with String.valueOf.
            NameValidator.validateDatabaseName(getDatabase()).forEach(e -> errors.add(String.valueOf(e)));
        }
        if (getCollection().isEmpty()) {
            errors.add("No target collection specified");
        } else {
            NameValidator.validateCollectionName(getCollection()).forEach(e -> errors.add(String.valueOf(e)));
        }
        return errors;
    }
}
