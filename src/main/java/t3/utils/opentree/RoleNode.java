package t3.utils.opentree;

import t3.utils.auth.model.RoleDefinition;

/**
 * A role defined in a database, built in or by a user.
 */
public class RoleNode extends SelectableNode {

    private final RoleDefinition role;

    public RoleNode(DataContext folder, DatabaseNode database, RoleDefinition role) {
        // The node takes the role's name when built and does not follow later changes of it.
        super(folder, database, role.getName());
        this.role = role;
    }

    public RoleDefinition getRole() {
        return role;
    }
}
