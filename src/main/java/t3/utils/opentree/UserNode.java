package t3.utils.opentree;

import t3.utils.auth.model.UserDefinition;

/**
 * A database user.
 */
public class UserNode extends SelectableNode {

    private final UserDefinition user;

    public UserNode(DataContext folder, DatabaseNode database, UserDefinition user) {
        super(folder, database, user.getName());
        this.user = user;
    }

    public UserDefinition getUser() {
        return user;
    }
}
