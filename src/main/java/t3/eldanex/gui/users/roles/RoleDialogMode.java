package t3.eldanex.gui.users.roles;

/** Whether the role dialog adds a role, edits one or only shows a built-in one. */
public enum RoleDialogMode {
    /**
     * Only VIEW_2_6 makes the fields read-only, and only ADD_NEW_2_6 lets the name change.
     */
    ADD_NEW_2_6, EDIT_2_6, VIEW_2_6
}
