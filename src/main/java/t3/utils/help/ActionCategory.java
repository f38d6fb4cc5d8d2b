/*
 * Arranges the keymap's categories as a tree through each constant's parent. Roots have a null
 * parent, and only the MAIN_MENU_ constants have a parent, which is always MAIN_MENU. getPath
 * walks the parents up to the root and reverses the list, and equalsOrIsChildOf tests whether a
 * category appears in that path.
 */
package t3.utils.help;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The groups of the keymap, as a tree: the main menu groups sit under MAIN_MENU.
 */
public enum ActionCategory {
    /**
     * A parent must be declared above its children, because an enum constant's arguments cannot
     * refer to a constant declared later.
     */
    MAIN_MENU(null, "Main Menu"),
    MAIN_MENU_FILE(MAIN_MENU, "File"),
    MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
    MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
    MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
    MAIN_MENU_INDEX(MAIN_MENU, "Index"),
    MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
    MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
    MAIN_MENU_VIEW(MAIN_MENU, "View"),
    /**
     * The categories from here on are roots with no parent.
     */
    GENERAL(null, "General"),
    CONNECTION_TREE(null, "Connection Tree"),
    QUICK_CONNECT(null, "Quick Connect"),
    RESULT_VIEWS(null, "Result Views"),
    CODE_EDITORS(null, "Code Editors"),
    FIND_REPLACE(null, "Find/Replace"),
    INTELLISHELL(null, "IntelliShell"),
    SQL(null, "SQL"),
    AGGREGATION(null, "Aggregation Editor"),
    HISTORY_BOOKMARK_MANAGER(null, "History/Bookmark Manager"),
    COMPARE_AND_SYNC(null, "Compare and Sync"),
    DATA_MASKING(null, "Data Masking"),
    EXPORT(null, "Export"),
    MIGRATION_TO_SQL(null, "Migration to SQL"),
    STORED_FUNCTIONS(null, "Stored Functions"),
    TASKS(null, "Tasks");

    private final ActionCategory parent;
    private final String displayString;

    ActionCategory(ActionCategory parent, String displayString) {
        this.parent = parent;
        this.displayString = displayString;
    }

    public ActionCategory getParent() {
        return parent;
    }

    public String getDisplayString() {
        return displayString;
    }

    /** The categories from the root down to this one. */
    public List<ActionCategory> getPath() {
        List<ActionCategory> path = new ArrayList<>();
        for (ActionCategory category = this; category != null; category = category.parent) {
            path.add(category);
        }
        // The walk goes from the child up to the root, so it is reversed. For example,
        // MAIN_MENU_FILE first collects [MAIN_MENU_FILE, MAIN_MENU], which becomes [MAIN_MENU,
        // MAIN_MENU_FILE].
        Collections.reverse(path);
        return path;
    }

    /** True for the category itself and for every category below it. */
    public boolean equalsOrIsChildOf(ActionCategory category) {
        // A new path list is built on every call. MAIN_MENU_EDIT.equalsOrIsChildOf(MAIN_MENU) is
        // true, while MAIN_MENU.equalsOrIsChildOf(MAIN_MENU_EDIT) is false.
        return getPath().contains(category);
    }
}
