/*
 * Lists every icon the application can show. IconPaths.getPath builds a file path from the
 * constant's name() exactly as written, so each constant must match its image file name letter for
 * letter, case included. For example, Add resolves to the theme's icon folder followed by
 * "Add.png". Renaming a constant changes the file it looks for.
 */
package t3.utils.gui.icons;

/** The names of the application icons; IconPaths turns each into its image file. */
public enum IconNames {
    /**
     * Constants are grouped alphabetically only for reading; nothing depends on their order or
     * ordinal.
     */
    Add, AddChildMapping, AddSiblingMapping, Aggregation, Bookmark, BreadcrumbSeparator, Broom, Cancel,
    Code, CogWheel, CollapseUp, Collection, ConnectionManagerTreeGroup, ConnectionManagerTreeServer,
    Copy, DCS, DataMasking, Database, Delete, DeselectAll, Disabled, DocumentAdd, DocumentEdit,
    DocumentView, DragRule, Duplicate, Edit, Enabled, ExpandDown, ExpandRight, ExplainAtCursor,
    ExplainSelection, Favorite, FavoriteSelected, FieldAdd, FieldRemove, FilePicker,
    GenerateDocumentation, History, Index, Info, IntelliShell, LastPage, Link, LinkBreak, LockLocked,
    MoveDown, MoveUp, MultiLineEditor, Open, OpenConnectionsTreeCollection,
    OpenConnectionsTreeConnection, OpenConnectionsTreeDatabase, OpenConnectionsTreeFolder,
    OpenConnectionsTreeGridFsBucket, OpenConnectionsTreeIndex, OpenConnectionsTreeRoles,
    OpenConnectionsTreeUserRole, OpenConnectionsTreeUsers, OpenConnectionsTreeView, Paste,
    PlaceholderAdd, Refresh, Remove, ReplaceColored, ReplicaSet, Reschema, Run, RunAtCursor,
    RunSelection, SQL, Save, SaveAs, SchemaExplorer, SelectAll, Server, ServerPrimary, ServerSecondary,
    Session, SetDefault, ShowRemoveDialog, ShowUpdateDialog, SplitHorizontally, SplitVertically,
    TabClose, TabCloseHover, Tasks, TasksAdd, TasksEdit, TasksRemove, TasksRun, TasksSchedule,
    TasksUnschedule, Tick, TickGreen, UserAuth, UserColor, ViewAdd, VisualQueryBuilder, Warning,
    /**
     * These lower-case names break Java naming style on purpose, because they must still equal
     * their image file names.
     */
    iconArray, iconBinary, iconBool, iconCode, iconCodePlus, iconDBRef, iconDate, iconDecimal128,
    iconId, iconInt32, iconInt64, iconMaxKey, iconMinKey, iconNumber, iconObject, iconOther, iconRegex,
    iconString, iconSymbol, iconTimestamp
}
