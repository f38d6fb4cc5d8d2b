package t3.utils.auth.model;

/**
 * Whether a role is built into MongoDB or defined by a user.
 */
public enum RoleType {
    /**
     * Only isBuiltin true maps to BUILTIN; everything else is USER.
     */
    BUILTIN, USER
}
