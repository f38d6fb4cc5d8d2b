/*
 * Holds one public boolean per menu entry, all false until a producer sets them, with no checks or
 * logic of its own. Readers decide how each flag is used. GridFsMenuListener, for example, enables
 * Open GridFS View, Copy Bucket and Drop Bucket only when openGridFs, copy and drop are true and
 * the tree has focus.
 */
package app.eldanex.gui;

/**
 * Which entries a context or main menu offers for the current tree selection.
 */
public class MenuState {
    public boolean currentOperations;
    public boolean serverInfo;
    public boolean addIndex;
    public boolean analyzeSchema;
    public boolean clear;
    public boolean compare;
    public boolean copyName;
    public boolean importData;
    public boolean exportData;
    public boolean copy;
    public boolean paste;
    public boolean duplicate;
    public boolean drop;
    public boolean multiple;
    public boolean add;

    public boolean editValidator;
    public boolean mask;
    public boolean addView;
    public boolean manageUsers;

    public boolean manageRoles;
    public boolean dbStats;
    public boolean collectionStats;
    public boolean openAggregation;
    public boolean openGridFs;
    public boolean openIntelliShell;
    public boolean openMapReduce;
    public boolean open;
    public boolean edit;
    public boolean openSql;
    public boolean pendingOperations;
    public boolean refreshCollection;

    public boolean refreshConnection;
    public boolean refreshItem;
    public boolean rename;
    public boolean storedFunctions;
    public boolean reschema;
}
