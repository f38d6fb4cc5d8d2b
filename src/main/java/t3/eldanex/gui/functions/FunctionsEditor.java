/*
 * Shows the stored functions of one database. The list on the left holds each function's _id from
 * the function service, and the text on the right shows the code of the first selected function.
 * Each selection re-reads the functions from the service to find that code. Save writes the text
 * back under the first selected name. Add Function saves an empty function, then reloads the list
 * and selects it. A failed save is logged and shown, and leaves the list as it was.
 */
package t3.eldanex.gui.functions;

import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import t3.eldanex.mongodb.app.FunctionService;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.opentree.DatabaseNode;

/**
 * The stored functions of one database: their names on the left, the code of the selected one on
 * the right, saved back to system.js.
 */
public class FunctionsEditor extends Composite {

    private final DatabaseNode database;
    private final Connection connection;
    private final FunctionService service;
    private final org.eclipse.swt.widgets.List names;
    private final Text code;

    public FunctionsEditor(Composite parent, DatabaseNode database) {
        super(parent, SWT.NONE);
        this.database = database;
        // The connection is fixed here; isFor compares against it by identity.
        this.connection = database.getConnection();
        this.service = AppWindow.getInstance().getApp().getFunctionService();
        setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // SWT.MULTI allows several names to be selected, but only the first one's code is shown
        // and saved.
        names = new org.eclipse.swt.widgets.List(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        code = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // The names get a quarter of the width and the code three quarters.
        sash.setWeights(1, 3);
        names.addListener(SWT.Selection, e -> showSelected());
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        button(buttons, "Add Function...", this::addFunction);
        button(buttons, "Save", this::save);
        reload();
    }

    private void button(Composite parent, String text, Runnable action) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.addListener(SWT.Selection, e -> action.run());
    }

    /** Whether this editor shows the functions of the database. */
    public boolean isFor(DatabaseNode db) {
        // Needs the same Connection object as well as the same database name. Another Connection
        // object to the same database does not count.
        return db.getConnection() == connection && db.getName().equals(database.getName());
    }

    private void reload() {
        names.removeAll();
        for (Document f : service.listFunctions(connection, database.getName())) {
            // String.valueOf makes non-string ids listable, and showSelected compares them the
            // same way.
            names.add(String.valueOf(f.get("_id")));
        }
    }

    private void showSelected() {
        if (names.getSelectionCount() == 0) {
            return;
        }
        String name = names.getSelection()[0];
        // When no entry matches, the code text keeps what it showed before.
        for (Document f : service.listFunctions(connection, database.getName())) {
            if (name.equals(String.valueOf(f.get("_id")))) {
                Object value = f.get("value");
                // A Code value shows its JavaScript source; any other value shows its string form.
                code.setText(value instanceof Code ? ((Code) value).getCode() : String.valueOf(value));
            }
        }
    }

    /** Asks for the name of a new function and selects it with an empty body. */
    public void addFunction() {
        InputDialog d = new InputDialog(getShell(), "Add Function", "Function name", "",
                s -> s.trim().isEmpty() ? "Please enter a name." : null);
        // The function is saved before reloading, so it is in the list when it is selected by its
        // trimmed name.
        if (d.open() == Window.OK && saveFunction("Add Function", d.getValue().trim(), "function() {\n}")) {
            reload();
            names.setSelection(new String[]{d.getValue().trim()});
            showSelected();
        }
    }

    /** Selects the functions and shows the first of them. */
    public void editFunctions(List<String> functionNames) {
        // When none of the names is in the list, showSelected returns early and the code text is
        // left unchanged.
        names.setSelection(functionNames.toArray(new String[0]));
        showSelected();
    }

    private void save() {
        if (names.getSelectionCount() > 0) {
            // The code text belongs to the first selected name, so only that function is written.
            saveFunction("Save Function", names.getSelection()[0], code.getText());
        }
    }

    /** Saves a function to system.js; false, after showing the server's error, when it is refused. */
    private boolean saveFunction(String title, String name, String body) {
        try {
            // Any RuntimeException from the service is caught below, logged under the title and
            // shown with its message.
            service.saveFunction(connection, database.getName(), name, body);
            return true;
        } catch (RuntimeException e) {
            Logger.warn(e, title);
            Dialogs.showError(getShell(), title, e.getMessage());
            return false;
        }
    }
}
