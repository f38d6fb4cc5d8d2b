/*
 * Checks that RoleDefinition.fromDocument reads a role entry shaped like a rolesInfo result, using
 * its isBuiltin flag to choose RoleType.BUILTIN or RoleType.USER and keeping the inherited roles
 * list as documents.
 */
package t3.utils.auth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class RoleDefinitionTest {

    @Test
    void rolesInfoEntryTellsBuiltInFromUserRoles() {
        RoleDefinition builtIn = RoleDefinition.fromDocument(new Document("role", "read").append("db", "shop").append("isBuiltin", true));
        // The user role inherits read on shop, so the first entry of getRoles is that nested
        // document.
        RoleDefinition own = RoleDefinition.fromDocument(new Document("role", "auditor").append("db", "shop")
                .append("isBuiltin", false).append("roles", List.of(new Document("role", "read").append("db", "shop"))));

        assertEquals(RoleType.BUILTIN, builtIn.getType());
        assertEquals(RoleType.USER, own.getType());
        assertEquals("read", own.getRoles().get(0).getString("role"));
    }
}
