package t3.utils.users.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the users a usersInfo reply describes.
 */
public class UserInfoBuilder {

    private final List<UserInfo> users = new ArrayList<>();

    public UserInfo addUser(String name, String database) {
        // No duplicate check: two users of one name are both kept, and findUser returns the
        // earlier one.
        UserInfo user = new UserInfo(name, database);
        users.add(user);
        return user;
    }

    /** The first user of that name, or null. */
    public UserInfo findUser(String name) {
        return users.stream().filter(u -> u.getName().equals(name)).findFirst().orElse(null);
    }
}
