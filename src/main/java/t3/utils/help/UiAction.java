/*
 * Lists every user-facing UI action as an enum constant holding a category, a short description
 * and a hidden flag, and looks up the action's key combinations at call time from the
 * application's key binding settings. The description and the category feed ActionSearch's text
 * filter, while getKeyCombinations feeds ActionMatcher, which tests a pressed key and state mask
 * against every binding of the action. Bindings are never stored in the enum: each key lookup goes
 * through AppSettings.getInstance().getKeyBindings(), so a change to the bindings is seen on the
 * next call. actionsInCategory walks values() in declaration order, so the order of the constants
 * below is the order callers receive.
 */
package t3.utils.help;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import mongo.utils.Platform;
import t3.utils.settings.AppSettings;

/** Defines the actions a user can perform with the UI. */
public enum UiAction {
    // Main Menu > File
    MAIN_MENU_FILE_CONNECT(ActionCategory.MAIN_MENU_FILE, "Connect"),
    /**
     * Each constant passes its category and the text shown to users; the two-argument constructor
     * sets the hidden flag to false, so these actions are visible on every platform.
     */
    MAIN_MENU_FILE_OPEN_INTELLISHELL(ActionCategory.MAIN_MENU_FILE, "Open IntelliShell"),
    MAIN_MENU_FILE_OPEN_SQL(ActionCategory.MAIN_MENU_FILE, "Open SQL"),
    MAIN_MENU_FILE_OPEN_TASKS(ActionCategory.MAIN_MENU_FILE, "Open tasks"),
    MAIN_MENU_FILE_OPEN_FILE(ActionCategory.MAIN_MENU_FILE, "Open file/script"),
    MAIN_MENU_FILE_SAVE_FILE(ActionCategory.MAIN_MENU_FILE, "Save file/script"),
    MAIN_MENU_FILE_SAVE_FILE_AS(ActionCategory.MAIN_MENU_FILE, "Save file/script as"),
    /**
     * Platform.isMac() is evaluated once, when the enum class is initialised, so this action's
     * hidden flag is fixed for the rest of the run and is true only on macOS.
     */
    MAIN_MENU_FILE_EXIT(ActionCategory.MAIN_MENU_FILE, "Exit", Platform.isMac()), // hidden on macOS
    // Main Menu > Edit
    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(ActionCategory.MAIN_MENU_EDIT, "Copy/Copy value as text/Copy selected items"),
    /**
     * ActionSearch matches descriptions with a case-insensitive substring test, so searching
     * "copy" selects this action, the other copy actions in this group and every other action
     * whose description or category display strings contain that text.
     */
    MAIN_MENU_EDIT_COPY_VALUE(ActionCategory.MAIN_MENU_EDIT, "Copy value"),
    MAIN_MENU_EDIT_COPY_FIELD(ActionCategory.MAIN_MENU_EDIT, "Copy field"),
    MAIN_MENU_EDIT_COPY_PATH(ActionCategory.MAIN_MENU_EDIT, "Copy path"),
    MAIN_MENU_EDIT_COPY_DOCUMENT(ActionCategory.MAIN_MENU_EDIT, "Copy document"),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(ActionCategory.MAIN_MENU_EDIT, "Paste document(s)"),
    /**
     * Hidden only on macOS, like the Exit action; the flag is computed once at class
     * initialisation and is not rechecked later.
     */
    MAIN_MENU_EDIT_PREFERENCES(ActionCategory.MAIN_MENU_EDIT, "Preferences", Platform.isMac()), // hidden on macOS
    // Main Menu > Database
    MAIN_MENU_DATABASE_COPY_COLLECTIONS(ActionCategory.MAIN_MENU_DATABASE, "Copy all collections/views/buckets"),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(ActionCategory.MAIN_MENU_DATABASE, "Paste collections/views/buckets/indices"),
    /**
     * The category decides where the action sits in the category tree: actionsInCategory on
     * MAIN_MENU_DATABASE, or on any category it is a child of, returns this constant.
     */
    MAIN_MENU_DATABASE_DROP(ActionCategory.MAIN_MENU_DATABASE, "Drop database(s)"),
    // Main Menu > Collection
    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(ActionCategory.MAIN_MENU_COLLECTION, "Open Collection/View tab"),
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(ActionCategory.MAIN_MENU_COLLECTION, "Open Aggregation editor"),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(ActionCategory.MAIN_MENU_COLLECTION, "Open Map-Reduce"),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(ActionCategory.MAIN_MENU_COLLECTION, "Insert document"),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Update dialog"),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Remove dialog"),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(ActionCategory.MAIN_MENU_COLLECTION, "Show/hide Visual Query Builder"),
    MAIN_MENU_COLLECTION_COPY(ActionCategory.MAIN_MENU_COLLECTION, "Copy collection(s)/view(s)"),
    MAIN_MENU_COLLECTION_CLEAR(ActionCategory.MAIN_MENU_COLLECTION, "Clear collection(s)"),
    /**
     * Descriptions carry no key information; the shortcut shown beside an action always comes from
     * the key binding settings through the lookup methods further down.
     */
    MAIN_MENU_COLLECTION_DROP(ActionCategory.MAIN_MENU_COLLECTION, "Drop collection(s)/view(s)"),
    // Main Menu > Index
    MAIN_MENU_INDEX_COPY(ActionCategory.MAIN_MENU_INDEX, "Copy index/indices"),
    MAIN_MENU_INDEX_DROP(ActionCategory.MAIN_MENU_INDEX, "Drop index/indices"),
    // Main Menu > Document
    MAIN_MENU_DOCUMENT_EDIT_VALUE(ActionCategory.MAIN_MENU_DOCUMENT, "Edit value/type"),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Remove field/element"),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Rename field"),
    MAIN_MENU_DOCUMENT_ADD_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Add field/element"),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "View document (JSON)"),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Edit document (JSON)"),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Remove document"),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ActionCategory.MAIN_MENU_DOCUMENT, "Remove multiple documents"),
    // Main Menu > GridFS
    MAIN_MENU_GRIDFS_VIEW_FILE(ActionCategory.MAIN_MENU_GRIDFS, "View file"),
    MAIN_MENU_GRIDFS_RENAME_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Rename file"),
    MAIN_MENU_GRIDFS_EDIT_META_DATA(ActionCategory.MAIN_MENU_GRIDFS, "Edit meta data"),
    MAIN_MENU_GRIDFS_SAVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Save to disk"),
    MAIN_MENU_GRIDFS_REMOVE_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Remove file(s)"),
    MAIN_MENU_GRIDFS_ADD_FILE(ActionCategory.MAIN_MENU_GRIDFS, "Add file(s)"),
    MAIN_MENU_GRIDFS_COPY(ActionCategory.MAIN_MENU_GRIDFS, "Copy bucket(s)"),
    MAIN_MENU_GRIDFS_DROP(ActionCategory.MAIN_MENU_GRIDFS, "Drop bucket(s)"),
    // Main Menu > View
    MAIN_MENU_VIEW_REFRESH_VIEW(ActionCategory.MAIN_MENU_VIEW, "Refresh view"),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(ActionCategory.MAIN_MENU_VIEW, "Refresh document"),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(ActionCategory.MAIN_MENU_VIEW, "Step into column"),
    MAIN_MENU_VIEW_STEP_INTO_CELL(ActionCategory.MAIN_MENU_VIEW, "Step into cell"),
    MAIN_MENU_VIEW_STEP_OUT(ActionCategory.MAIN_MENU_VIEW, "Step out"),
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Enable tree view"),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Enable table view"),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(ActionCategory.MAIN_MENU_VIEW, "Enable JSON view"),
    /**
     * Next tab and previous tab are separate constants, so each one gets its own list of key
     * combinations from the bindings and can be matched on its own by ActionMatcher.
     */
    MAIN_MENU_VIEW_NEXT_TAB(ActionCategory.MAIN_MENU_VIEW, "Next tab"),
    MAIN_MENU_VIEW_PREVIOUS_TAB(ActionCategory.MAIN_MENU_VIEW, "Previous tab"),
    MAIN_MENU_VIEW_CLOSE_TAB(ActionCategory.MAIN_MENU_VIEW, "Close tab"),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(ActionCategory.MAIN_MENU_VIEW, "Close tab (no prompt)"),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(ActionCategory.MAIN_MENU_VIEW, "Show/hide global toolbar"),

    // General
    GENERAL_SELECT_ALL(ActionCategory.GENERAL, "Select all"),
    /**
     * Actions in the GENERAL category are returned by actionsInCategory(GENERAL) together with any
     * action whose category is a child of GENERAL, as decided by equalsOrIsChildOf.
     */
    GENERAL_REMOVE_ITEM(ActionCategory.GENERAL, "Remove/delete item"),
    GENERAL_UNDO(ActionCategory.GENERAL, "Undo"),
    GENERAL_REDO(ActionCategory.GENERAL, "Redo"),
    GENERAL_EXPAND(ActionCategory.GENERAL, "Expand tree item(s)"),
    GENERAL_EXPAND_RECURSIVELY(ActionCategory.GENERAL, "Expand tree item(s) recursively"),
    GENERAL_COLLAPSE(ActionCategory.GENERAL, "Collapse tree item(s)"),
    GENERAL_COLLAPSE_RECURSIVELY(ActionCategory.GENERAL, "Collapse tree item(s) recursively"),
    /**
     * All nine quick connect shortcuts use the three-argument constructor with true, so isHidden
     * returns true for them on every platform; their key combinations are still looked up exactly
     * as for visible actions.
     */
    QUICK_CONNECT_1(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 1", true),
    QUICK_CONNECT_2(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 2", true),
    QUICK_CONNECT_3(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 3", true),
    QUICK_CONNECT_4(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 4", true),
    QUICK_CONNECT_5(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 5", true),
    QUICK_CONNECT_6(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 6", true),
    QUICK_CONNECT_7(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 7", true),
    QUICK_CONNECT_8(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 8", true),
    QUICK_CONNECT_9(ActionCategory.QUICK_CONNECT, "Quick connect shortcut 9", true),

    // Connection Tree
    CONNECTION_TREE_REFRESH_SELECTED_ITEM(ActionCategory.CONNECTION_TREE, "Refresh selected item"),
    CONNECTION_TREE_REFRESH_CONNECTION(ActionCategory.CONNECTION_TREE, "Refresh all/connection"),
    CONNECTION_TREE_COPY_NAME(ActionCategory.CONNECTION_TREE, "Copy name(s)"),
    CONNECTION_TREE_DISCONNECT(ActionCategory.CONNECTION_TREE, "Disconnect selected connection(s)"),

    // Code Editors
    CODE_EDITORS_OPEN_AUTO_COMPLETION(ActionCategory.CODE_EDITORS, "Open auto-completion"),
    CODE_EDITORS_SHOW_HELP(ActionCategory.CODE_EDITORS, "Show help for selected auto-completion entry"),
    CODE_EDITORS_CUT(ActionCategory.CODE_EDITORS, "Cut"),
    CODE_EDITORS_COPY(ActionCategory.CODE_EDITORS, "Copy"),
    CODE_EDITORS_PASTE(ActionCategory.CODE_EDITORS, "Paste"),
    CODE_EDITORS_FORMAT_SCRIPT(ActionCategory.CODE_EDITORS, "Format code"),
    CODE_EDITORS_INDENT_CODE(ActionCategory.CODE_EDITORS, "Indent code"),
    CODE_EDITORS_DEDENT_CODE(ActionCategory.CODE_EDITORS, "Dedent code"),
    CODE_EDITORS_COMMENT_CODE(ActionCategory.CODE_EDITORS, "Comment code"),
    CODE_EDITORS_COLLAPSE_ALL(ActionCategory.CODE_EDITORS, "Collapse all sections"),
    CODE_EDITORS_EXPAND_ALL(ActionCategory.CODE_EDITORS, "Expand all sections"),

    // Result Views
    RESULT_VIEWS_TOGGLE_COLUMN(ActionCategory.RESULT_VIEWS, "Show/hide column"),
    RESULT_VIEWS_FOLLOW_REFERENCE(ActionCategory.RESULT_VIEWS, "Follow reference"),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(ActionCategory.RESULT_VIEWS, "Show/hide embedded fields"),

    // Find and Replace
    FIND_REPLACE_OPEN_FIND(ActionCategory.FIND_REPLACE, "Open/focus find bar"),
    FIND_REPLACE_OPEN_REPLACE(ActionCategory.FIND_REPLACE, "Open replace bar"),
    FIND_REPLACE_FIND_NEXT(ActionCategory.FIND_REPLACE, "Find next"),
    FIND_REPLACE_FIND_PREVIOUS(ActionCategory.FIND_REPLACE, "Find previous"),

    // History/Bookmark Manager
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Edit selected bookmark(s)"),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(ActionCategory.HISTORY_BOOKMARK_MANAGER, "Clear all entries"),

    // IntelliShell
    INTELLISHELL_TOGGLE_QUERY_ASSIST(ActionCategory.INTELLISHELL, "Toggle Query Assist"),
    INTELLISHELL_NEW_SCRIPT(ActionCategory.INTELLISHELL, "New script"),
    /**
     * Hidden on every platform through the three-argument constructor, as is the terminal/script
     * switch below; the other IntelliShell actions stay visible.
     */
    INTELLISHELL_CLOSE_SCRIPT(ActionCategory.INTELLISHELL, "Close script", true),
    INTELLISHELL_SWITCH_TERMINAL_SCRIPT(ActionCategory.INTELLISHELL, "Switch between terminal and most recent script tab", true),
    INTELLISHELL_SHOW_SHELL_OUTPUT_TAB(ActionCategory.INTELLISHELL, "Show raw shell output tab"),
    INTELLISHELL_RUN_SCRIPT(ActionCategory.INTELLISHELL, "Run entire script"),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run statement at cursor"),
    INTELLISHELL_RUN_SELECTION(ActionCategory.INTELLISHELL, "Run selection"),
    /**
     * A long description widens substring search: the query "cursor" matches this action, the
     * other statement-at-cursor actions and both SQL actions below.
     */
    INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run selection or statement at cursor (if nothing is selected)"),
    INTELLISHELL_RUN_SELECTION_OR_SCRIPT(ActionCategory.INTELLISHELL, "Run selection or entire script (if selection is empty)"),

    // SQL
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Run selected statement or statement at cursor (if selection is empty)"),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Explain selected statement or statement at cursor (if selection is empty)"),

    // Aggregation
    AGGREGATION_RUN_PIPELINE(ActionCategory.AGGREGATION, "Run entire pipeline"),
    AGGREGATION_SHOW_INPUT_TO_STAGE(ActionCategory.AGGREGATION, "Show input to stage"),
    AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR(ActionCategory.AGGREGATION, "Show input to stage (while in editor)"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(ActionCategory.AGGREGATION, "Show output from stage"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR(ActionCategory.AGGREGATION, "Show output from stage (while in editor)"),
    AGGREGATION_ADD_NEW_STAGE(ActionCategory.AGGREGATION, "Add new stage"),
    AGGREGATION_MOVE_STAGE_UP(ActionCategory.AGGREGATION, "Move stage up"),
    AGGREGATION_MOVE_STAGE_DOWN(ActionCategory.AGGREGATION, "Move stage down"),

    // Compare and Sync
    COMPARE_AND_SYNC_COPY_TO_TARGET(ActionCategory.COMPARE_AND_SYNC, "Copy element from source/to target"),
    COMPARE_AND_SYNC_COPY_TO_SOURCE(ActionCategory.COMPARE_AND_SYNC, "Copy element from target/to source"),

    // Tasks
    TASKS_RUN_TASK(ActionCategory.TASKS, "Run selected task(s)"),
    TASKS_CREATE_TASK(ActionCategory.TASKS, "Create new task"),
    TASKS_EDIT_TASK(ActionCategory.TASKS, "Edit selected task(s)"),
    TASKS_CLONE_TASK(ActionCategory.TASKS, "Clone selected task(s)"),
    TASKS_SCHEDULE_TASK(ActionCategory.TASKS, "Schedule selected task(s)"),
    TASKS_UNSCHEDULE_TASK(ActionCategory.TASKS, "Unschedule selected task(s)"),

    // Export
    EXPORT_ADD_CUSTOM_FIELD(ActionCategory.EXPORT, "Add custom field"),
    /**
     * The same description appears in several categories ("Move up" also exists under DATA_MASKING
     * and MIGRATION_TO_SQL), so a description alone does not identify an action; the constant name
     * and its category do.
     */
    EXPORT_MOVE_UP(ActionCategory.EXPORT, "Move up"),
    EXPORT_MOVE_DOWN(ActionCategory.EXPORT, "Move down"),
    EXPORT_TICK_FIELDS(ActionCategory.EXPORT, "Tick selected field(s)"),
    EXPORT_UNTICK_FIELDS(ActionCategory.EXPORT, "Untick selected field(s)"),

    // Data Masking
    DATA_MASKING_EDIT_MASK(ActionCategory.DATA_MASKING, "Edit mask"),
    DATA_MASKING_ADD_CHILD(ActionCategory.DATA_MASKING, "Add child"),
    DATA_MASKING_ADD_SIBLING(ActionCategory.DATA_MASKING, "Add sibling"),
    DATA_MASKING_MOVE_UP(ActionCategory.DATA_MASKING, "Move up"),
    DATA_MASKING_MOVE_DOWN(ActionCategory.DATA_MASKING, "Move down"),

    // Migration To SQL
    MIGRATION_TO_SQL_NEW_MAPPING(ActionCategory.MIGRATION_TO_SQL, "New mapping"),
    MIGRATION_TO_SQL_ADD_CHILD(ActionCategory.MIGRATION_TO_SQL, "Add child mapping to selection"),
    MIGRATION_TO_SQL_ADD_SIBLING(ActionCategory.MIGRATION_TO_SQL, "Add sibling mapping to selection"),
    MIGRATION_TO_SQL_EDIT_MAPPING(ActionCategory.MIGRATION_TO_SQL, "Edit selected mapping"),
    MIGRATION_TO_SQL_TOGGLE_MAPPING(ActionCategory.MIGRATION_TO_SQL, "Include/exclude selected mapping(s)"),
    MIGRATION_TO_SQL_MOVE_UP(ActionCategory.MIGRATION_TO_SQL, "Move up"),
    MIGRATION_TO_SQL_MOVE_DOWN(ActionCategory.MIGRATION_TO_SQL, "Move down"),

    // Stored Functions
    STORED_FUNCTIONS_SAVE(ActionCategory.STORED_FUNCTIONS, "Save function to database"),
    /**
     * The semicolon closes the constant list; a new action is added as a constant before it, and
     * its position sets where it appears in values() and in the list from actionsInCategory.
     */
    STORED_FUNCTIONS_RELOAD(ActionCategory.STORED_FUNCTIONS, "Reload this function from the database");

    /**
     * Read by actionsInCategory for tree filtering and by ActionSearch, which matches the display
     * string of each category on this category's path.
     */
    private final ActionCategory category;
    /**
     * Text shown to users and searched case-insensitively by ActionSearch alongside the category
     * path.
     */
    private final String description;
    /**
     * Set once at construction and only exposed through isHidden; true for the quick connect
     * shortcuts, two IntelliShell actions, and Exit and Preferences when on macOS.
     */
    private final boolean hidden;

    /**
     * Creates an instance of UiAction.
     *
     * @param category the category of the {@link UiAction}
     * @param description a short description of the {@link UiAction}
     */
    UiAction(ActionCategory category, String description) {
        // Delegates to the three-argument constructor with hidden false, so both constructors set
        // the same fields.
        this(category, description, false);
    }

    /**
     * Creates an instance of UiAction.
     *
     * @param category the category of the {@link UiAction}
     * @param description a short description of the {@link UiAction}
     * @param hidden whether this action is hidden
     */
    UiAction(ActionCategory category, String description, boolean hidden) {
        // Stored as given: no null check is made here, so a constant built with a null category
        // would fail only later, in actionsInCategory or ActionSearch.
        this.category = category;
        this.description = description;
        this.hidden = hidden;
    }

    /** Returns this {@link UiAction}'s category. */
    public ActionCategory getCategory() {
        return category;
    }

    /**
     * Returns a {@link List} of actions in the provided {@link ActionCategory}. Sub-categories' actions will be taken into account.
     *
     * @param category the category to retrieve actions in
     */
    public static List<UiAction> actionsInCategory(ActionCategory category) {
        // Scans every constant and keeps those whose category equals the given one or lies below
        // it; for MAIN_MENU_INDEX the result is MAIN_MENU_INDEX_COPY then MAIN_MENU_INDEX_DROP,
        // and a category with no actions yields an empty list.
        return Arrays.stream(values()).filter(action -> action.getCategory().equalsOrIsChildOf(category)).collect(Collectors.toList());
    }

    /** Returns this {@link UiAction}'s short description. */
    public String getDescription() {
        return description;
    }

    /** Returns whether this {@link UiAction} is hidden. */
    public boolean isHidden() {
        return hidden;
    }

    /** Returns the first {@link KeyCombination} that matches this {@link UiAction}. */
    public KeyCombination getFirstKeyCombination() {
        // Reads the current settings on each call, so the result follows any change to the
        // bindings; which combination counts as first is decided by primaryKeyStroke in the key
        // binding settings.
        return AppSettings.getInstance().getKeyBindings().primaryKeyStroke(this);
    }

    /** Returns the first accelerator that matches this {@link UiAction}. */
    public int getFirstAccelerator() {
        // An accelerator packs the modifier bits and the key code into one int, as
        // KeyCombination.getAccelerator does with modifiers | keyCode.
        return AppSettings.getInstance().getKeyBindings().primaryKeyCode(this);
    }

    /** Returns the first key combination that matches this {@link UiAction}, formatted for the platform. */
    public String formatFirstKeyCombination() {
        // Formats the first key combination with the platform key formatter through
        // KeyCombination.formatKeyStroke, so the same binding can print differently on each
        // platform.
        return getFirstKeyCombination().formatKeyStroke();
    }

    /** Returns a list of all the key combinations that should trigger this {@link UiAction}. */
    public List<KeyCombination> getKeyCombinations() {
        // ActionMatcher streams this list on every key check, so each check asks AppSettings for
        // the bindings again rather than using a stored copy.
        return AppSettings.getInstance().getKeyBindings().bindingsFor(this);
    }

    /** Returns a list of all the accelerators that should trigger this {@link UiAction}. */
    public List<Integer> getAccelerators() {
        // The int counterpart of getKeyCombinations, taken from the same key binding settings on
        // each call.
        return AppSettings.getInstance().getKeyBindings().keyCodesFor(this);
    }

    /**
     * Returns a formatted list of {@link #getKeyCombinations()}, separated by commas.
     *
     * @see KeyCombination#formatKeyStroke()
     */
    public String formatKeyCombinations() {
        // Joins the formatted strokes in list order: two combinations formatting as A and B give
        // "A, B", one gives just its stroke, and an empty list gives an empty string;
        // ActionMatcher.toString shows this text after the action name.
        return getKeyCombinations().stream().map(KeyCombination::formatKeyStroke).collect(Collectors.joining(", "));
    }
}
