package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.bson.Document;

import app.utils.connman.Connection;
import mongo.utils.NamedThread;
import mongo.utils.TriConsumer;
import t3.utils.auth.model.RoleDefinition;
import t3.utils.auth.model.UserDefinition;

/** Creates, changes and removes users and roles with the server's user management commands. */
public class UserService {

    /** Creates the user, or with isNew false updates it; the password is kept when null. */
    public void saveUser(Connection conn, String database, UserDefinition user, String password, boolean isNew) {
        // roles is always sent, so an update replaces the user's roles with exactly these.
        Document cmd = new Document(isNew ? "createUser" : "updateUser", user.getName())
                .append("roles", user.getRoles());
        // An empty password counts as none. Without pwd an update keeps the stored password.
        if (password != null && !password.isEmpty()) {
            cmd.append("pwd", password);
        }
        // customData is left out when null, so an update keeps the stored value.
        if (user.getCustomData() != null) {
            cmd.append("customData", user.getCustomData());
        }
        conn.getDatabase(database).runCommand(cmd);
    }

    public void saveRole(Connection conn, RoleDefinition role, boolean isNew) {
        // The command runs in the role's own database. Privileges and inherited roles are always
        // replaced.
        conn.getDatabase(role.getDatabase()).runCommand(new Document(isNew ? "createRole" : "updateRole", role.getName())
                .append("privileges", role.getPrivileges()).append("roles", role.getRoles()));
    }

    /**
     * Drops the users one by one off the UI thread; the callbacks run through the executor with
     * the users dropped so far, and on failure the user that failed and the error.
     */
    public void dropUsers(Connection conn, String database, List<UserDefinition> users, Consumer<List> onDone,
            TriConsumer<List, Object, Object> onFailure, Executor executor) {
        // All users are dropped in the one given database. Roles below each use their own
        // database.
        each(users, u -> conn.getDatabase(database).runCommand(new Document("dropUser", u.getName())), onDone, onFailure, executor);
    }

    public void removeRoles(Connection conn, List<RoleDefinition> roles, Consumer<List> onDone,
            TriConsumer<List, Object, Object> onFailure, Executor executor) {
        each(roles, r -> conn.getDatabase(r.getDatabase()).runCommand(new Document("dropRole", r.getName())), onDone, onFailure, executor);
    }

    private static <T> void each(List<T> items, Consumer<T> action, Consumer<List> onDone,
            TriConsumer<List, Object, Object> onFailure, Executor executor) {
        new NamedThread(() -> {
            // Only the worker thread adds to done, and it stops adding before handing it to a
            // callback.
            List<T> done = new ArrayList<>();
            for (T item : items) {
                try {
                    action.accept(item);
                    done.add(item);
                } catch (Exception e) {
                    // The first failure ends the loop, and later items are never tried. done holds
                    // those dropped before it.
                    executor.execute(() -> onFailure.accept(done, item, e));
                    return;
                }
            }
            // An empty list gives onDone an empty list.
            executor.execute(() -> onDone.accept(done));
        }, "UserService").start();
    }
}
