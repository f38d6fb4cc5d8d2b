/*
 * Collects a user's name, password, roles and custom data in a two-column form and, on OK, saves
 * them through UserService. setTarget and setUser must come before the dialog opens, because the
 * shell title reads the database and the form is filled from the user. A null user gives empty
 * fields. okPressed builds the edited definition from the widgets and saves it; only after the
 * save succeeds does it replace the user that getUser returns.
 */
package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection;
import t3.eldanex.mongodb.app.UserService;
import t3.utils.auth.model.UserDefinition;

/**
 * Adds or edits a database user: name, password, roles (one "role@db" or "role" per line) and
 * custom data as JSON. OK saves the user on the server.
 */
public class UserDialog extends Dialog {

    /**
     * Fixed at construction; it sets the title, the password label, whether the name can be
     * changed, and the flag passed to saveUser.
     */
    private final boolean isNew;
    private final UserService service;
    private Connection connection;
    private String database;
    private UserDefinition user;
    private Text name;
    private Text password;
    private Text roles;
    private Text customData;

    public UserDialog(Shell parent, boolean isNew, UserService service) {
        super(parent);
        this.isNew = isNew;
        this.service = service;
    }

    public void setTarget(Connection connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    public void setUser(UserDefinition user) {
        this.user = user;
    }

    public UserDefinition getUser() {
        return user;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText((isNew ? "Add User" : "Edit User") + " in " + database);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "User name", SWT.SINGLE, user == null ? "" : user.getName());
        name.setEditable(isNew);
        password = field(area, isNew ? "Password" : "New password (empty keeps it)", SWT.SINGLE | SWT.PASSWORD, "");
        StringBuilder r = new StringBuilder();
        if (user != null) {
            // Each role document becomes one role@db line, so role readWrite in db sales gives
            // readWrite@sales; trim drops the final newline.
            for (Document role : user.getRoles()) {
                r.append(role.getString("role")).append('@').append(role.getString("db")).append('\n');
            }
        }
        roles = field(area, "Roles (role@db per line)", SWT.MULTI | SWT.V_SCROLL, r.toString().trim());
        customData = field(area, "Custom data (JSON)", SWT.MULTI | SWT.V_SCROLL,
                user == null || user.getCustomData() == null ? "" : user.getCustomData().toJson());
        return area;
    }

    private static Text field(Composite parent, String label, int style, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        // Only multi-line fields grab extra vertical space and get an 80-pixel height hint;
        // single-line fields keep their natural height.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, (style & SWT.MULTI) != 0);
        gd.widthHint = 320;
        gd.heightHint = (style & SWT.MULTI) != 0 ? 80 : SWT.DEFAULT;
        text.setLayoutData(gd);
        text.setText(value);
        return text;
    }

    @Override
    protected void okPressed() {
        // Editing works on user.copy() rather than on user itself, and user is reassigned only
        // after saveUser returns, so a failed save leaves getUser unchanged.
        UserDefinition edited = user == null ? new UserDefinition(name.getText().trim(), database) : user.copy();
        edited.setName(name.getText().trim());
        List<Document> roleList = new ArrayList<>();
        for (String line : roles.getText().split("\\R")) {
            if (!line.isBlank()) {
                // The limit of 2 splits at the first @ only: "read@sales" gives role read in db
                // sales, "read" alone takes the dialog's database, and "a@b@c" keeps "b@c" as the
                // db. Blank lines are skipped.
                String[] p = line.trim().split("@", 2);
                roleList.add(new Document("role", p[0]).append("db", p.length > 1 ? p[1] : database));
            }
        }
        edited.setRoles(roleList);
        try {
            // Blank custom data is saved as null; text that does not parse as JSON throws here and
            // is reported like a failed save.
            edited.setCustomData(customData.getText().isBlank() ? null : Document.parse(customData.getText()));
            service.saveUser(connection, database, edited, password.getText(), isNew);
        } catch (Exception e) {
            // Returning before super.okPressed keeps the dialog open with the entered values, so
            // they can be corrected.
            MessageDialog.openError(getShell(), "User", e.getMessage());
            return;
        }
        user = edited;
        super.okPressed();
    }
}
