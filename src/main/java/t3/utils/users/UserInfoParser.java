package t3.utils.users;

import java.util.List;

import org.bson.Document;

import t3.utils.users.model.UserEntry;
import t3.utils.users.model.UserInfo;
import t3.utils.users.model.UserInfoBuilder;

/**
 * Reads the reply of the usersInfo command.
 */
public final class UserInfoParser {

    private UserInfoParser() {
    }

    /** Adds each user of the reply, with its roles, to the collector; a user without db gets the default. */
    public static void parse(Document reply, String defaultDatabase, UserInfoBuilder collector) {
        // A reply without a users list adds nothing.
        for (Document user : reply.getList("users", Document.class, List.of())) {
            UserInfo info = collector.addUser(user.getString("user"), user.get("db", defaultDatabase));
            for (Document role : user.getList("roles", Document.class, List.of())) {
                // A role without db gets defaultDatabase, not the user's db: user a in db x
                // holding role r, with default admin, gives r in admin.
                info.getEntries().add(new UserEntry(role.getString("role"), role.get("db", defaultDatabase)));
            }
        }
    }
}
