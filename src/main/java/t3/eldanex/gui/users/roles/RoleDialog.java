/*
 * Shows a role's name, privileges and inherited roles, with editability set by the mode, and on OK
 * writes the edited values back and saves them through UserService. setRole must come before the
 * dialog opens, since the form reads from it, and setConnection gives the target of the save.
 * Privileges and roles are edited as JSON array text; json and parse convert it through a wrapper
 * document. In VIEW_2_6, OK only closes the dialog.
 */
package t3.eldanex.gui.users.roles;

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
import t3.utils.auth.model.RoleDefinition;

/**
 * Adds, edits or shows a role: its name, privileges and inherited roles as JSON arrays. OK saves
 * the role on the server, except when only viewing.
 */
public class RoleDialog extends Dialog {

    private final UserService service;
    private final RoleDialogMode mode;
    private Connection connection;
    private RoleDefinition role;
    private Text name;
    private Text privileges;
    private Text roles;

    public RoleDialog(Shell parent, UserService service, RoleDialogMode mode) {
        super(parent);
        this.service = service;
        this.mode = mode;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setRole(RoleDefinition role) {
        this.role = role;
    }

    public RoleDefinition getRole() {
        return role;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(mode == RoleDialogMode.ADD_NEW_2_6 ? "Add Role" : mode == RoleDialogMode.EDIT_2_6 ? "Edit Role" : "View Role");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        boolean editable = mode != RoleDialogMode.VIEW_2_6;
        // A name can be typed only for a new role; editing and viewing keep it fixed.
        name = field(area, "Role name", SWT.SINGLE, role.getName(), mode == RoleDialogMode.ADD_NEW_2_6);
        privileges = field(area, "Privileges (JSON array)", SWT.MULTI | SWT.V_SCROLL, json(role.getPrivileges()), editable);
        roles = field(area, "Inherited roles (JSON array)", SWT.MULTI | SWT.V_SCROLL, json(role.getRoles()), editable);
        return area;
    }

    private static String json(List<Document> list) {
        // Wraps the list under key "a", serializes the document and strips the wrapper. One
        // privilege document gives {"a": [{...}]} and then [{...}]; an empty list gives [].
        return new Document("a", list).toJson().replaceFirst("^\\{\"a\": ", "").replaceFirst("}$", "");
    }

    private static List<Document> parse(String json) {
        // Reverses json: the text is wrapped as the value of "a" and parsed, and blank text yields
        // an empty list. Text that does not parse throws, and okPressed shows that error.
        return Document.parse("{\"a\": " + (json.isBlank() ? "[]" : json) + "}").getList("a", Document.class);
    }

    private static Text field(Composite parent, String label, int style, String value, boolean editable) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, (style & SWT.MULTI) != 0);
        gd.widthHint = 400;
        gd.heightHint = (style & SWT.MULTI) != 0 ? 100 : SWT.DEFAULT;
        text.setLayoutData(gd);
        text.setText(value);
        text.setEditable(editable);
        return text;
    }

    @Override
    protected void okPressed() {
        if (mode != RoleDialogMode.VIEW_2_6) {
            try {
                // The role object is changed in place before saveRole runs, so after a failure it
                // holds the entered values while the dialog stays open.
                role.setName(name.getText().trim());
                role.setPrivileges(parse(privileges.getText()));
                role.setRoles(parse(roles.getText()));
                service.saveRole(connection, role, mode == RoleDialogMode.ADD_NEW_2_6);
            } catch (Exception e) {
                MessageDialog.openError(getShell(), "Role", e.getMessage());
                return;
            }
        }
        super.okPressed();
    }
}
