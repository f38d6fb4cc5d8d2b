/*
 * Builds the application's SWT menu bar for one session. create() makes a bar on the session's
 * shell, fills nine cascade menus in a fixed order (File, Edit, Database, Collection, Index,
 * Document, GridFS, View, Help) and then installs the bar on that shell. Each build method creates
 * its items, binds keyboard shortcuts into one shared ShortcutRegistry and attaches selection
 * listeners, most of them constructed with this menu object. Every menu except Help also gets a
 * MenuListener holding its items, which SWT notifies each time that drop-down is shown or hidden.
 * findActiveView picks the document view of the current tab by a fixed priority, and the public
 * update methods adjust Help items after the bar is built.
 */
package app.eldanex.gui;

import static t3.utils.help.ShortcutHelper.bindControlShortcut;
import static t3.utils.help.UiAction.*;
import static t3.utils.swt.AsyncUtils.isDisposed;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.eldanex.gui.filter.FilterPanel;
import t3.eldanex.gui.form.FormController;
import t3.eldanex.gui.query.QueryPanel;
import t3.eldanex.gui.restore.RestoreHelper;
import t3.eldanex.gui.tabs.TabHelper;
import mongo.utils.EditionInfo;
import mongo.utils.Platform;
import t3.utils.settings.AppSettings;
import t3.utils.docsview.DocsView;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.osx.CocoaUIEnhancer;
import t3.utils.help.ShortcutRegistry;
import t3.utils.policy.AdminPolicy;
import t3.utils.prefs.ExitPreferences;
import t3.utils.ui.session.Session;

public class MainMenu {
    /**
     * One registry for the whole bar. Every bindControlShortcut call in the build methods passes
     * this same instance, and getShortcuts hands it out.
     */
    private final ShortcutRegistry shortcuts = new ShortcutRegistry();
    /**
     * Not final, because setSession replaces it. create() reads its shell once, while
     * findActiveView and isSessionActive read the current value on every call.
     */
    Session session;
    /**
     * Window that findActiveView queries for the current tab's helpers, and that the macOS quit
     * handler consults before the application exits.
     */
    final AppWindow appWindow;
    /**
     * Set by the three-argument constructor or by create(). create() always replaces it with a new
     * bar, so a menu passed to the constructor is overwritten if create() runs afterwards.
     */
    private Menu menuBar;

    /**
     * Items kept in fields are assigned by the build methods and stay null until the matching
     * build method has run. Items held in locals can be reached only through the MenuListener they
     * are handed to.
     */
    ExtendedMenuItem openIntelliShellItem;
    ExtendedMenuItem openSqlItem;
    ExtendedMenuItem openTasksItem;
    ExtendedMenuItem openScriptItem;
    ExtendedMenuItem saveScriptItem;
    ExtendedMenuItem saveScriptAsItem;
    ExtendedMenuItem openCollectionTabItem;
    ExtendedMenuItem openAggregationEditorItem;
    ExtendedMenuItem openMapReduceItem;
    ExtendedMenuItem showVisualQueryBuilderItem;
    ExtendedMenuItem unusedCollectionItem;
    ExtendedMenuItem refreshViewItem;
    ExtendedMenuItem treeViewItem;
    ExtendedMenuItem tableViewItem;
    ExtendedMenuItem jsonViewItem;
    ExtendedMenuItem nextTabItem;
    ExtendedMenuItem previousTabItem;
    ExtendedMenuItem closeTabItem;
    ExtendedMenuItem closeTabNoPromptItem;
    ExtendedMenuItem splitHorizontallyItem;
    ExtendedMenuItem splitVerticallyItem;
    ExtendedMenuItem historyManagerItem;
    ExtendedMenuItem serverStatusChartsItem;
    ExtendedMenuItem serverStatusItem;
    ExtendedMenuItem serverBuildInfoItem;
    /**
     * The three Help items below are read by the public update methods, which check for disposal
     * before touching them.
     */
    ExtendedMenuItem featureGalleryItem;
    ExtendedMenuItem quickstartItem;
    ExtendedMenuItem whatsNewItem;
    Boolean cachedState = null;

    /**
     * Only stores references; no widgets exist until create() is called. create() needs a non-null
     * session, because it reads the session's shell first.
     */
    public MainMenu(AppWindow window, Session session)
    {
        this.appWindow = window;
        this.session = session;
    }

    /**
     * Delegates to the two-argument constructor, then stores an existing bar so that menuBar is
     * set without calling create().
     */
    public MainMenu(AppWindow window, Session session, Menu menu)
    {
        this(window,session);
        menuBar = menu;
    }

    /**
     * Only the stored reference changes. The bar stays attached to the shell of whichever session
     * was current when create() ran, but later lookups in findActiveView use the new session.
     */
    public void setSession(Session session) {
        this.session = session;
    }


    /**
     * The order of the build calls sets the left-to-right order of the top-level menus, because
     * each one appends a CASCADE item to menuBar as it runs. menuBar must be assigned first,
     * because every builder parents its drop-down on menuBar.getShell().
     */
    public void create()
    {
        // The shell comes from the session, so a null session fails here before any widget is
        // created.
        Shell parent = session.getShell();
        // SWT.BAR gives the bar style that Shell.setMenuBar requires. A plain drop-down or pop-up
        // menu would be rejected there.
        menuBar = new Menu (parent, SWT.BAR);
        // true enables the Connect item; on macOS quitting then goes through the application menu.
        buildFileMenu(true);
        buildEditMenu();
        buildDatabaseMenu();
        buildCollectionMenu();
        buildIndexMenu();
        buildDocumentMenu();
        buildGridFsMenu();
        buildViewMenu();
        buildHelpMenu();
        // The bar is installed only after all nine menus are filled, so the shell receives it
        // complete.
        parent.setMenuBar (menuBar);
    }

    /**
     * With bConnect false, the Connect item is shown disabled and the macOS branch is skipped, so
     * an Exit item is added even on macOS. create() always passes true.
     */
    void buildFileMenu(boolean bConnect) {
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText ("&File");

        // Drop-downs are parented on the bar's shell and linked to their cascade item with
        // setMenu. Every build method repeats this pattern.
        Menu submenu = new Menu (menuBar.getShell(), SWT.DROP_DOWN);
        fileItem.setMenu (submenu);

        // item works as a scratch variable: it holds Connect first, then Add Database. That last
        // value is what MenuShownAdapter receives at the end of this method.
        ExtendedMenuItem item = new ExtendedMenuItem(submenu, SWT.PUSH);
        item.setText ("Co&nnect...");
        // Each bindControlShortcut call passes the shared registry, so this binding is recorded
        // together with every other binding of this bar.
        bindControlShortcut(item, MAIN_MENU_FILE_CONNECT, shortcuts);
        item.addSelectionListener(new ShowImPanelListener(this));
        item.setEnabled(bConnect);

        new MenuItem (submenu, SWT.SEPARATOR);

        item = new ExtendedMenuItem(submenu, SWT.PUSH);
        item.setText ("&Add Database...");
        item.addSelectionListener(new AppWindowJvListener(this));

        new MenuItem (submenu, SWT.SEPARATOR);

        // Kept in a field, unlike Connect and Add Database, so it stays reachable through this
        // menu object after create() returns.
        openIntelliShellItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openIntelliShellItem.setText ( "Open Inte&lliShell");
        openIntelliShellItem.setImage(IconPaths.getImage(IconNames.IntelliShell));
        bindControlShortcut(openIntelliShellItem, MAIN_MENU_FILE_OPEN_INTELLISHELL, shortcuts);
        openIntelliShellItem.addSelectionListener(new ContextActionListener(this));

        openSqlItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openSqlItem.setText("Open S&QL");
        openSqlItem.setImage(IconPaths.getImage(IconNames.SQL));
        bindControlShortcut(openSqlItem, MAIN_MENU_FILE_OPEN_SQL, shortcuts);
        openSqlItem.addSelectionListener(new DropAction(this));

        openTasksItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openTasksItem.setText( "Open &Tasks");
        openTasksItem.setImage(IconPaths.getImage(IconNames.Tasks));
        bindControlShortcut(openTasksItem, MAIN_MENU_FILE_OPEN_TASKS, shortcuts);
        openTasksItem.addSelectionListener(new OpenTasksTabAction(this));

        new MenuItem (submenu, SWT.SEPARATOR);

        openScriptItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openScriptItem.setText("&Open Script");
        openScriptItem.setImage(IconPaths.getImage(IconNames.Open));
        bindControlShortcut(openScriptItem, MAIN_MENU_FILE_OPEN_FILE, shortcuts);
        openScriptItem.addSelectionListener(new SelectedItemAction(this));

        saveScriptItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        saveScriptItem.setText("&Save Script");
        saveScriptItem.setImage(IconPaths.getImage(IconNames.Save));
        bindControlShortcut(saveScriptItem, MAIN_MENU_FILE_SAVE_FILE, shortcuts);
        saveScriptItem.addSelectionListener(new PasteCollectionsAction(this));

        saveScriptAsItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        saveScriptAsItem.setText("Save Script &As...");
        saveScriptAsItem.setImage(IconPaths.getImage(IconNames.SaveAs));
        bindControlShortcut(saveScriptAsItem, MAIN_MENU_FILE_SAVE_FILE_AS, shortcuts);
        saveScriptAsItem.addSelectionListener(new CopyIndexAction(this));

        new MenuItem (submenu, SWT.SEPARATOR);

        serverStatusChartsItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        serverStatusChartsItem.setText( "Server Status &Charts");
        serverStatusItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        serverStatusItem.setText( "Server Stat&us");
        serverBuildInfoItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        serverBuildInfoItem.setText( "Server &Build Info");

        // On macOS quitting goes through the application menu instead of an Exit item
        if(Platform.isMac() && bConnect)
        {
            // The application-menu hook is attached to the display of appWindow's shell. The help
            // and about actions built here are passed to it, and on macOS the Help and Edit menus
            // leave out About and Preferences.
            final CocoaUIEnhancer enhancer = new CocoaUIEnhancer("Acme Workbench for MongoDB");
            final OpenHelpAction openHelp = new OpenHelpAction(this);
            final OpenAboutAction openAbout = new OpenAboutAction(this);

                // The quit handler is a chain on event.doit, and each check runs only if the
                // previous one left doit true. Example: if confirmRunningOperations() returns
                // false, the exit prompt never appears and prepareExit() is not called. If exit
                // confirmation is set to be skipped, Session.confirmExit() is bypassed and
                // prepareExit() runs right after the running-operations check.
                enhancer.hookApplicationMenu(appWindow.getShell().getDisplay(),
                        event ->
                        {
                            // Guarded so that a doit already false when the event arrives is left
                            // as it is, and no running-operations prompt is shown.
                            if (event.doit)
                            event.doit = appWindow.confirmRunningOperations();

                            if (event.doit && !ExitPreferences.getInstance().isExitConfirmationSkipped())
                            event.doit = Session.confirmExit();

                            // Runs last, and only after both confirmations have passed, so no
                            // teardown starts for a quit that is then cancelled.
                            if (event.doit)
                            appWindow.prepareExit();
                        }, openHelp, openAbout);
        }
        else
        {
            // Taken on every non-macOS platform, and on macOS when bConnect is false: a separator,
            // then an Exit item bound to the exit shortcut.
            new MenuItem(submenu, SWT.SEPARATOR);

            ExtendedMenuItem exitItem = new ExtendedMenuItem(submenu, SWT.PUSH);
            exitItem.setText("E&xit");
            bindControlShortcut(exitItem, MAIN_MENU_FILE_EXIT, shortcuts);
            exitItem.addSelectionListener(new CloseShellListener(this));
        }

        // Registered after every item exists, including Exit when it was added, so the listener is
        // attached to the finished drop-down.
        submenu.addMenuListener(new MenuShownAdapter(this,item,submenu));

    }

    /**
     * All copy and paste items are locals. They reach EditMenuListener only by being passed to its
     * constructor at the end.
     */
    void buildEditMenu() {
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText ("&Edit");
        Menu submenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        fileItem.setMenu (submenu);

        // Created as ExtendedMenuItem but held in a MenuItem variable, as are the other Edit items
        // below.
        MenuItem copyValueAsTextMenuItem = new ExtendedMenuItem(submenu,SWT.PUSH);
        copyValueAsTextMenuItem.setText("&Copy Value As Text");
        copyValueAsTextMenuItem.addSelectionListener(new DocsViewValueAsTextListener(this));

        MenuItem copyValueMenuItem = new ExtendedMenuItem(submenu,SWT.PUSH);
        copyValueMenuItem.setText("Copy Val&ue");
        copyValueMenuItem.addSelectionListener(new DocsViewValueListener(this));

        MenuItem copyFieldNameMenuItem = new ExtendedMenuItem(submenu,SWT.PUSH);
        copyFieldNameMenuItem.setText("Copy &Field");
        copyFieldNameMenuItem.addSelectionListener(new DocsViewFieldListener(this));

        MenuItem copyFieldPathMenuItem = new ExtendedMenuItem(submenu,SWT.PUSH);
        copyFieldPathMenuItem.setText("Copy Field &Path");
        copyFieldPathMenuItem.addSelectionListener(new DocsViewFieldPathListener(this));

        MenuItem copyDocumentMenuItem = new ExtendedMenuItem(submenu,SWT.PUSH);
        copyDocumentMenuItem.setText("Copy &Document");
        copyDocumentMenuItem.addSelectionListener(new DocsViewHvListener(this));

        MenuItem pasteDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        pasteDocumentMenuItem.setText("&Paste Document(s)");
        pasteDocumentMenuItem.addSelectionListener(new DocsViewLbListener(this));

        // Stays null on macOS, where Preferences is left out of this menu. In that case
        // EditMenuListener receives null in this argument position.
        ExtendedMenuItem prefMenuItem = null;
        if(!Platform.isMac()) {
            new MenuItem(submenu, SWT.SEPARATOR);

            prefMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
            prefMenuItem.setText("&Preferences...");
            bindControlShortcut(prefMenuItem,MAIN_MENU_EDIT_PREFERENCES, shortcuts);
            prefMenuItem.addSelectionListener(new ShowAboutDialogListener(this));
        }

        // Arguments are the submenu, the Preferences item (possibly null), then the six copy and
        // paste items in the order they appear in the menu.
        submenu.addMenuListener(new EditMenuListener(this,submenu,prefMenuItem,copyValueAsTextMenuItem,copyValueMenuItem,
                copyFieldNameMenuItem,copyFieldPathMenuItem,copyDocumentMenuItem,pasteDocumentMenuItem));

    }

    /**
     * Returns the DocsView of whichever helper is found first, in this priority: collection tab,
     * tab helper, restore helper, masking helper, query panel, form controller, filter panel. All
     * seven lookups run for the current session before any of them is checked.
     */
    final DocsView findActiveView() {
        // Every find call below is keyed on the session field as it is at call time, so a session
        // set by setSession takes effect here at once.
        BaseCollectionTab collectionTab = appWindow.findBinding(session);
        TabHelper tabHelper = appWindow.findTabHelper(session);
        RestoreHelper restoreHelper = appWindow.findRestoreHelper(session);
        AggregationBuilder maskingHelper = appWindow.findMaskingHelper(session);
        QueryPanel qp = appWindow.findQueryPanel(session);
        FilterPanel fp = appWindow.findFilterPanel(session);
        // Example: when both a query panel and a filter panel are found, the query panel's view is
        // returned. The form controller is checked before the filter panel, even though it is
        // looked up after it.
        FormController formController = appWindow.findFormController(session);

        // The tab helper and restore helper are returned as the view themselves. The others hand
        // out a separate DocsView.
        if(collectionTab!=null)
            return collectionTab.getDocumentView();

        else if (tabHelper!=null)
            return tabHelper;

        else if (restoreHelper!=null)
            return restoreHelper;

        else if (maskingHelper!=null)
            return maskingHelper.getDocsView();

        else if (qp!=null)
            return qp.getDocsView();

        else if (formController!=null)
            return formController.getDocsView();

        else if (fp!=null)
            return fp.getDocsView();

        // Reached only when all seven lookups returned null, so callers must be ready for a null
        // view.
        return null;
    }

    /**
     * Every item here is a local handed to DatabaseMenuListener, which is notified each time the
     * drop-down is shown or hidden. The menu ends with a trailing separator.
     */
    void buildDatabaseMenu()
    {
        MenuItem databaseItem = new MenuItem(menuBar, SWT.CASCADE);
        databaseItem.setText( "&Database");
        Menu submenu = new Menu (menuBar.getShell(), SWT.DROP_DOWN);
        databaseItem.setMenu(submenu);

        final ExtendedMenuItem addDatabaseMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addDatabaseMenuItem.setText("&Add Database...");
        addDatabaseMenuItem.addSelectionListener(new RemoveSelectionListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem copyAllCollectionsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        copyAllCollectionsMenuItem.setText("&Copy All Collections/Views/Buckets");
        copyAllCollectionsMenuItem.addSelectionListener(new CopyDatabaseCollectionsListener(this));

        final ExtendedMenuItem pasteCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        pasteCollectionMenuItem.setText("&Paste Collection");
        pasteCollectionMenuItem.addSelectionListener(new PasteItemsListener(this));

        final ExtendedMenuItem exportCollectionsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        exportCollectionsMenuItem.setText("&Export Collections...");
        exportCollectionsMenuItem.addSelectionListener(new DatabaseExportListener(this));

        final ExtendedMenuItem importCollectionsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        importCollectionsMenuItem.setText("&Import Collections...");
        importCollectionsMenuItem.addSelectionListener(new ReloadConnectionsListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem dropDatabaseMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dropDatabaseMenuItem.setText("&Drop Database");
        dropDatabaseMenuItem.addSelectionListener(new DeleteSelectionListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem addCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addCollectionMenuItem.setText("Add C&ollection...");
        addCollectionMenuItem.addSelectionListener(new CreateCollectionAction(this));

        final ExtendedMenuItem addViewMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addViewMenuItem.setText("Add &View...");
        addViewMenuItem.addSelectionListener(new AddViewAction(this));

        final ExtendedMenuItem addGridFsBucketMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addGridFsBucketMenuItem.setText("Add GridFS &Bucket...");
        addGridFsBucketMenuItem.addSelectionListener(new AddBucketAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem manageUsersMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        manageUsersMenuItem.setText("Manage &Users");
        manageUsersMenuItem.addSelectionListener(new ShowUsersTabAction(this));

        final ExtendedMenuItem manageRolesMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        manageRolesMenuItem.setText("Manage &Roles");
        manageRolesMenuItem.addSelectionListener(new ShowRolesTabAction(this));

        // A plain MenuItem rather than ExtendedMenuItem, like Current Operations below. Both are
        // still passed to the listener with the others.
        final MenuItem addStoredFunctionsMenuItem = new MenuItem(submenu, SWT.PUSH);
        addStoredFunctionsMenuItem.setText("Add / Edit Stored Functions");
        addStoredFunctionsMenuItem.addSelectionListener(new OpenSelectedFunctionAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem dbStatisticsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dbStatisticsMenuItem.setText("Database &Statistics");
        dbStatisticsMenuItem.addSelectionListener(new OpenDatabaseStatsAction(this));

        final ExtendedMenuItem collectionStatsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        collectionStatsMenuItem.setText("Collection S&tatistics");
        collectionStatsMenuItem.addSelectionListener(new OpenAllStatsAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem currentOperationsMenuItem = new MenuItem(submenu, SWT.PUSH);
        currentOperationsMenuItem.setText("Current &Operations");
        currentOperationsMenuItem.addSelectionListener(new OpenCurrentOperationsAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);


        // Items are passed in the order they appear in the menu, from Add Database through Current
        // Operations.
        submenu.addMenuListener(new DatabaseMenuListener(this, addDatabaseMenuItem, copyAllCollectionsMenuItem,
            pasteCollectionMenuItem, exportCollectionsMenuItem, importCollectionsMenuItem, dropDatabaseMenuItem,
            addCollectionMenuItem, addViewMenuItem, addGridFsBucketMenuItem, manageUsersMenuItem, manageRolesMenuItem,
            addStoredFunctionsMenuItem, dbStatisticsMenuItem, collectionStatsMenuItem, currentOperationsMenuItem));
    }


    /**
     * The three Open items are fields and take their listeners from appWindow.getTreeView(), so
     * the tree view must exist before create() runs. The remaining items take this menu instead.
     */
    void buildCollectionMenu() {
        MenuItem collectionItem = new MenuItem(menuBar, SWT.CASCADE);
        collectionItem.setText("Co&llection");
        Menu submenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        collectionItem.setMenu(submenu);

        openCollectionTabItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openCollectionTabItem.setText("&Open Collection Tab");
        bindControlShortcut(openCollectionTabItem, MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcuts);
        bindControlShortcut(openCollectionTabItem, MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcuts);
        // The tree view is passed as the value getTreeView() returns at build time. The listener
        // keeps that object rather than asking the window again.
        openCollectionTabItem.addSelectionListener(new CollOpenTabAction(appWindow.getTreeView()));
        openCollectionTabItem.setImage(IconPaths.getImage(IconNames.Collection));

        openAggregationEditorItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openAggregationEditorItem.setText("Open &Aggregation Editor");
        openAggregationEditorItem.setImage(IconPaths.getImage(IconNames.Aggregation));
        bindControlShortcut(openAggregationEditorItem, MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR, shortcuts);
        openAggregationEditorItem.addSelectionListener(new CollOpenAggregationAction(appWindow.getTreeView()));

        openMapReduceItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openMapReduceItem.setText("Open &Map-Reduce");
        bindControlShortcut(openMapReduceItem, MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE, shortcuts);
        openMapReduceItem.addSelectionListener(new CollOpenMapReduceAction(appWindow.getTreeView()));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem insertDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        insertDocumentMenuItem.setText("Insert &Document...");
        // Created disabled, unlike the Update and Remove dialog items next to it, which start
        // enabled.
        insertDocumentMenuItem.setEnabled(false);
        // CollectionTabActionListener takes a method reference on BaseCollectionTab. The insert,
        // update and remove items therefore share one listener class and differ only in the tab
        // method they name.
        insertDocumentMenuItem.addSelectionListener(new CollectionTabActionListener(this, BaseCollectionTab::insertDocument));

        final MenuItem updateDialogMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        updateDialogMenuItem.setText("Update Dialog...");
        updateDialogMenuItem.addSelectionListener(new CollectionTabActionListener(this, BaseCollectionTab::showUpdateDialog));

        final MenuItem removeDialogMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        removeDialogMenuItem.setText("Remove Dialog...");
        removeDialogMenuItem.addSelectionListener(new CollectionTabActionListener(this, BaseCollectionTab::showRemoveDialog));

        new MenuItem(submenu, SWT.SEPARATOR);

        // Starts disabled. CollectionMenuListener enables it when the menu opens on a collection tab.
        showVisualQueryBuilderItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        showVisualQueryBuilderItem.setText("&Show Visual Query Builder");
        bindControlShortcut(showVisualQueryBuilderItem,MAIN_MENU_COLLECTION_TOGGLE_VQB, shortcuts);
        showVisualQueryBuilderItem.setEnabled(false);
        showVisualQueryBuilderItem.addSelectionListener(new ItemRenameListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem exportMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        exportMenuItem.setText("&Export...");
        exportMenuItem.addSelectionListener(new ExportSelectionMenuAction(this));

        final ExtendedMenuItem importMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        importMenuItem.setText("&Import...");
        importMenuItem.addSelectionListener(new ChooseImportTaskAction(this));

        final ExtendedMenuItem copyCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        copyCollectionMenuItem.setText("Cop&y Collection");
        copyCollectionMenuItem.addSelectionListener(new CopySelectedAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem addIndexMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addIndexMenuItem.setText("Add &Index...");
        addIndexMenuItem.addSelectionListener(new AddIndexAction(this));

        final ExtendedMenuItem addValidatorMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addValidatorMenuItem.setText("Add/Edit &Validator...");
        addValidatorMenuItem.addSelectionListener(new AddValidatorAction(this));

        final ExtendedMenuItem addViewHereMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addViewHereMenuItem.setText("Add Vie&w Here...");
        addViewHereMenuItem.addSelectionListener(new ShowConnectionDetailsMenuAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem collectionStatisticsMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        collectionStatisticsMenuItem.setText("S&how Collection Statistics");
        collectionStatisticsMenuItem.addSelectionListener(new OpenCollectionStatsMenuAction(this));

        final ExtendedMenuItem dataMaskingMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dataMaskingMenuItem.setText("&Mask Collection/View");
        dataMaskingMenuItem.setImage(IconPaths.getImage(IconNames.DataMasking));
        dataMaskingMenuItem.addSelectionListener(new RunDataMaskingListener(this));

        final ExtendedMenuItem schemaExplorerMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        schemaExplorerMenuItem.setText("&Analyze Schema...");
        schemaExplorerMenuItem.setImage(IconPaths.getImage(IconNames.SchemaExplorer));
        schemaExplorerMenuItem.addSelectionListener(new OpenSchemaExplorerMenuAction(this));

        final ExtendedMenuItem mongoReschemaMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        mongoReschemaMenuItem.setText("Reschema...");
        mongoReschemaMenuItem.setImage(IconPaths.getImage(IconNames.Reschema));
        mongoReschemaMenuItem.addSelectionListener(new RunReschemaListener(this));

        final ExtendedMenuItem collectionDiffMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        collectionDiffMenuItem.setText("&Compare To...");
        collectionDiffMenuItem.setImage(IconPaths.getImage(IconNames.DCS));
        collectionDiffMenuItem.addSelectionListener(new CompareSelectionAction(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem renameCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        renameCollectionMenuItem.setText("Rena&me Collection...");
        renameCollectionMenuItem.addSelectionListener(new RenameCollectionAction(this));

        final ExtendedMenuItem duplicateCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        duplicateCollectionMenuItem.setText("D&uplicate Collection");
        duplicateCollectionMenuItem.addSelectionListener(new DuplicateCollectionAction(this));

        final ExtendedMenuItem clearCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        clearCollectionMenuItem.setText("C&lear Collection");
        clearCollectionMenuItem.addSelectionListener(new ClearCollectionsAction(this));


        final ExtendedMenuItem dropCollectionMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dropCollectionMenuItem.setText("D&rop Collection");
        dropCollectionMenuItem.addSelectionListener(new DropSelectionAction(this));

        // Receives every local item in menu order, with the submenu last. The four field items of
        // this menu, including the query-builder toggle, are not passed and stay reachable through
        // this menu object.
        submenu.addMenuListener(new CollectionMenuListener(this,insertDocumentMenuItem,updateDialogMenuItem,
                removeDialogMenuItem,exportMenuItem,importMenuItem,copyCollectionMenuItem,addIndexMenuItem,
                addValidatorMenuItem,addViewHereMenuItem,collectionStatisticsMenuItem,dataMaskingMenuItem,
                schemaExplorerMenuItem,mongoReschemaMenuItem,collectionDiffMenuItem,renameCollectionMenuItem,
                duplicateCollectionMenuItem,clearCollectionMenuItem,dropCollectionMenuItem,submenu));

    }

    /**
     * Four items, all locals, handed to IndexMenuListener in menu order.
     */
    void buildIndexMenu() {
        MenuItem indexItem = new MenuItem(menuBar, SWT.CASCADE);
        indexItem.setText("&Index");
        Menu submenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        indexItem.setMenu(submenu);

        final ExtendedMenuItem modifyItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        modifyItem.setText("&Modify Index...");
        modifyItem.addSelectionListener(new ModifyIndexAction(this));

        final ExtendedMenuItem openAggregationEditorMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openAggregationEditorMenuItem.setText("&Show Properties");
        openAggregationEditorMenuItem.addSelectionListener(new ShowIndexPropertiesAction(this));

        final ExtendedMenuItem copyIndexMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        copyIndexMenuItem.setText("Cop&y Index");
        copyIndexMenuItem.addSelectionListener(new CopyIndicesAction(this));

        final ExtendedMenuItem dropIndexMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dropIndexMenuItem.setText("&Drop Index");
        dropIndexMenuItem.addSelectionListener(new DropIndicesAction(this));

        submenu.addMenuListener(new IndexMenuListener(this, modifyItem, openAggregationEditorMenuItem, copyIndexMenuItem, dropIndexMenuItem));
    }


    /**
     * Every item is a local passed to DocumentMenuListener. Nothing here is a field, so the
     * listener is the only holder of these items after build.
     */
    void buildDocumentMenu() {
        MenuItem documentItem = new MenuItem(menuBar, SWT.CASCADE);
        documentItem.setText("Docu&ment");
        Menu submenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        documentItem.setMenu(submenu);

        final MenuItem editDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        editDocumentMenuItem.setText("&Edit Value / Type...");
        editDocumentMenuItem.addSelectionListener(new DocumentEditValueListener(this));

        final MenuItem removeDocumentFieldMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        removeDocumentFieldMenuItem.setText("Re&move Field");
        removeDocumentFieldMenuItem.addSelectionListener(new DocumentRemoveFieldListener(this));

        final MenuItem renameFieldMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        renameFieldMenuItem.setText("Re&name Field...");
        renameFieldMenuItem.addSelectionListener(new DocumentRenameFieldListener(this));

        final MenuItem addFieldValueMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addFieldValueMenuItem.setText("&Add Field/Value...");
        addFieldValueMenuItem.addSelectionListener(new DocumentAddFieldListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem viewDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        viewDocumentMenuItem.setText("Vie&w Document (JSON)...");
        viewDocumentMenuItem.addSelectionListener(new DocumentViewJsonListener(this));

        final MenuItem editDocumentJsonMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        editDocumentJsonMenuItem.setText("Edit Document (&JSON)...");
        editDocumentJsonMenuItem.addSelectionListener(new DocumentEditJsonListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem removeDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        removeDocumentMenuItem.setText("&Remove Document");
        removeDocumentMenuItem.addSelectionListener(new DocumentRemoveListener(this));

        // The submenu comes first, then the items in an order that differs from the menu: Remove
        // Document first and Edit Value / Type last. Match them by name when editing this call.
        submenu.addMenuListener(new DocumentMenuListener(this, submenu, removeDocumentMenuItem, removeDocumentFieldMenuItem,
                editDocumentJsonMenuItem, viewDocumentMenuItem, addFieldValueMenuItem, renameFieldMenuItem, editDocumentMenuItem));
    }


    /**
     * GridFsMenuListener receives the nine items in menu order and the submenu last.
     */
    void buildGridFsMenu() {
        MenuItem gridfsMenuItem = new MenuItem(menuBar, SWT.CASCADE);
        gridfsMenuItem.setText("&GridFS");
        Menu submenu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
        gridfsMenuItem.setMenu(submenu);

        ExtendedMenuItem openGridFsViewMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        openGridFsViewMenuItem.setText("Open &GridFS View");
        openGridFsViewMenuItem.addSelectionListener(new GridFsOpenListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        MenuItem viewFileMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        viewFileMenuItem.setText("&View File");
        viewFileMenuItem.addSelectionListener(new GridFsViewListener(this));

        final MenuItem renameFileMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        renameFileMenuItem.setText("Re&name File...");
        renameFileMenuItem.addSelectionListener(new GridFsRenameListener(this));

        final MenuItem editMetaMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        editMetaMenuItem.setText("Edit &Meta Data...");
        editMetaMenuItem.addSelectionListener(new GridFsMetaListener(this));

        final MenuItem saveToDiskMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        saveToDiskMenuItem.setText("&Save To Disk...");
        saveToDiskMenuItem.addSelectionListener(new GridFsSaveListener(this));

        final MenuItem removeFileMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        removeFileMenuItem.setText("Re&move File(s)");
        removeFileMenuItem.addSelectionListener(new GridFsRemoveListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem addFilesMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        addFilesMenuItem.setText("&Add File(s)...");
        addFilesMenuItem.addSelectionListener(new GridFsAddListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final ExtendedMenuItem copyBucketMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        copyBucketMenuItem.setText("Cop&y Bucket");
        copyBucketMenuItem.addSelectionListener(new GridFsCopyListener(this));

        final ExtendedMenuItem dropBucketMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        dropBucketMenuItem.setText("&Drop Bucket");
        dropBucketMenuItem.addSelectionListener(new DropBucketsListener(this));

        submenu.addMenuListener(new GridFsMenuListener(this, openGridFsViewMenuItem, viewFileMenuItem, renameFileMenuItem, editMetaMenuItem,
                saveToDiskMenuItem, removeFileMenuItem, addFilesMenuItem, copyBucketMenuItem, dropBucketMenuItem, submenu));
    }

    /**
     * The View menu mixes field items, which start disabled and are not passed to
     * ViewMenuListener, with local items that are passed to it.
     */
    void buildViewMenu() {
        MenuItem viewItem = new MenuItem(menuBar, SWT.CASCADE);
        viewItem.setText ("&View");
        Menu submenu = new Menu (menuBar.getShell(), SWT.DROP_DOWN);
        viewItem.setMenu (submenu);

        // Kept in a field and created disabled. ViewMenuListener is not given this item.
        refreshViewItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        refreshViewItem.setText( "&Refresh View");
        bindControlShortcut(refreshViewItem, MAIN_MENU_VIEW_REFRESH_VIEW, shortcuts);
        refreshViewItem.setEnabled(false);
        refreshViewItem.addSelectionListener(new ProcessToolListener(this));

        // SWT.NONE sets no item type bit, so SWT creates a push item. The three step items below
        // use the same style.
        final MenuItem refreshCurrentDocumentMenuItem = new ExtendedMenuItem(submenu, SWT.NONE);
        refreshCurrentDocumentMenuItem.setText("Refres&h Document");
        refreshCurrentDocumentMenuItem.addSelectionListener(new ReloadDocsListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem stepIntoColumnMenuItem = new ExtendedMenuItem(submenu, SWT.NONE);
        stepIntoColumnMenuItem.setText(("&Step Into Column"));
        stepIntoColumnMenuItem.addSelectionListener(new ShowDetailsListener(this));

        final MenuItem stepIntoCellMenuItem = new ExtendedMenuItem(submenu, SWT.NONE);
        stepIntoCellMenuItem.setText(("Step Into &Cell"));
        stepIntoCellMenuItem.addSelectionListener(new HideDetailsListener(this));

        final MenuItem stepOutMenuItem = new ExtendedMenuItem(submenu, SWT.NONE);
        stepOutMenuItem.setText(("Step &Out"));
        stepOutMenuItem.addSelectionListener(new DocsViewCollapseListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        // The three RADIO items are adjacent with no separator between them, so SWT treats them as
        // one group in which selecting one clears the others. All three start disabled and are
        // fields.
        treeViewItem = new ExtendedMenuItem(submenu, SWT.RADIO);
        treeViewItem.setEnabled(false);
        treeViewItem.setText ("&Tree View");
        bindControlShortcut(treeViewItem,MAIN_MENU_VIEW_ENABLE_TREE_VIEW, shortcuts);
        tableViewItem = new ExtendedMenuItem(submenu, SWT.RADIO);
        tableViewItem.setText ("Ta&ble View");
        tableViewItem.setEnabled(false);
        bindControlShortcut(tableViewItem,MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, shortcuts);
        jsonViewItem = new ExtendedMenuItem(submenu, SWT.RADIO);
        jsonViewItem.setText ("&JSON View");
        jsonViewItem.setEnabled(false);
        bindControlShortcut(jsonViewItem, MAIN_MENU_VIEW_ENABLE_JSON_VIEW, shortcuts);

        treeViewItem.addSelectionListener(new TreeViewListener(this));
        tableViewItem.addSelectionListener(new TableViewListener(this));
        jsonViewItem.addSelectionListener(new JsonViewListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem switchModeItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        switchModeItem.setText("S&witch Mode (Tree, JSON, JSON Editor)");
        switchModeItem.addSelectionListener(new DocsModeListener(this));

        final MenuItem saveDocsItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        saveDocsItem.setText("Sa&ve JSON Edits");
        saveDocsItem.addSelectionListener(new DocsSaveListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        // The tab navigation and close items are fields created disabled, each bound to its own
        // shortcut.
        nextTabItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        nextTabItem.setText("Ne&xt Tab");
        nextTabItem.setEnabled(false);
        bindControlShortcut(nextTabItem, MAIN_MENU_VIEW_NEXT_TAB, shortcuts);

        nextTabItem.addSelectionListener(new TraverseForwardListener(this));

        previousTabItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        previousTabItem.setText("&Previous Tab");
        previousTabItem.setEnabled(false);
        bindControlShortcut(previousTabItem,MAIN_MENU_VIEW_PREVIOUS_TAB, shortcuts);

        previousTabItem.addSelectionListener(new TraverseBackListener(this));

        closeTabItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        closeTabItem.setText("C&lose Tab");
        bindControlShortcut(closeTabItem,MAIN_MENU_VIEW_CLOSE_TAB, shortcuts);
        closeTabItem.setEnabled(false);

        closeTabItem.addSelectionListener(new DisableSelectionListener(this));

        closeTabNoPromptItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        closeTabNoPromptItem.setText("C&lose Tab (No Pro&mpt)");
        bindControlShortcut(closeTabNoPromptItem,MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, shortcuts);
        closeTabNoPromptItem.setEnabled(false);

        closeTabNoPromptItem.addSelectionListener(new EnableSelectionListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        // The two split items are fields created disabled and bound to no shortcut.
        splitVerticallyItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        splitVerticallyItem.setEnabled(false);
        splitVerticallyItem.setText("Split Vertically");
        splitVerticallyItem.addSelectionListener(new ScrollDownListener(this));

        splitHorizontallyItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        splitHorizontallyItem.setEnabled(false);
        splitHorizontallyItem.setText("Split Horizontally");
        splitHorizontallyItem.addSelectionListener(new ScrollUpListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        // A field created disabled with no shortcut, like the split items.
        historyManagerItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        historyManagerItem.setEnabled(false);
        historyManagerItem.setText("History Manager...");
        historyManagerItem.addSelectionListener(new ShowDialogListener(this));

        new MenuItem(submenu, SWT.SEPARATOR);

        // The only item in this menu that is set enabled explicitly. Its text starts as "Hide
        // Global Toolbar", and it is passed to ViewMenuListener.
        final ExtendedMenuItem showToolbarMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        showToolbarMenuItem.setEnabled(true);
        showToolbarMenuItem.setText("Hide Global Toolbar");
        bindControlShortcut(showToolbarMenuItem, MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, shortcuts);
        showToolbarMenuItem.addSelectionListener(new ShowMainWindowListener(this));

        // The submenu comes first, then the toolbar toggle, the refresh-document item and the
        // three step items. The radio, tab, split and history items are fields and are not passed.
        submenu.addMenuListener(new ViewMenuListener(this, submenu, showToolbarMenuItem, refreshCurrentDocumentMenuItem,
                stepIntoColumnMenuItem, stepIntoCellMenuItem, stepOutMenuItem));
    }

    /**
     * Help registers no MenuListener, so its item states are set here at build time and later by
     * the public update methods, not each time the menu opens.
     */
    void buildHelpMenu() {
        MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);
        helpItem.setText ("&Help");
        Menu submenu = new Menu (menuBar.getShell(), SWT.DROP_DOWN);
        helpItem.setMenu (submenu);

        final ExtendedMenuItem licenseMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        licenseMenuItem.setText ("My &License");
        licenseMenuItem.addSelectionListener(new LicenseDialogListener(this));

        // About is left out on macOS, as Preferences is in the Edit menu. On macOS the about and
        // help actions go to the application menu when buildFileMenu hooked it.
        if(!Platform.isMac()) {
            new MenuItem(submenu, SWT.SEPARATOR);
            MenuItem aboutMenuItem = new MenuItem(submenu, SWT.PUSH);
            aboutMenuItem.setText ("&About...");
            aboutMenuItem.addSelectionListener(new AppWindowShellListener(this));
        }

        new MenuItem(submenu, SWT.SEPARATOR);

        featureGalleryItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        featureGalleryItem.setText ( "Feature Gallery");
        featureGalleryItem.addSelectionListener(new FeaturesDialogListener(this));

        quickstartItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        quickstartItem.setText("Quickstart");
        quickstartItem.addSelectionListener(new SettingsEnableListener(this));
        // Called right after quickstartItem is assigned, so the item exists. Its enabled state
        // reflects AppSettings at build time.
        updateQuickstartState();
        whatsNewItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        whatsNewItem.setText("What's New");
        whatsNewItem.addSelectionListener(new SettingsResetListener(this));

        ExtendedMenuItem cmdUpdateMenuItem;
        cmdUpdateMenuItem = new ExtendedMenuItem(submenu, SWT.PUSH);
        cmdUpdateMenuItem.setText("Check for Updates...");
        // The listener receives the item itself as well as this menu.
        cmdUpdateMenuItem.addSelectionListener(new ManualUpdateCheckListener(this,cmdUpdateMenuItem));
        // The edition check takes precedence over the admin policy: when update checks are
        // unavailable, the policy is never read and the text gets only the edition suffix.
        // Example: the text becomes "Check for Updates... (not available in this edition)".
        if (EditionInfo.getInstance().isUpdateCheckUnavailable()) {
            cmdUpdateMenuItem.setEnabled(false);
            cmdUpdateMenuItem.setText(cmdUpdateMenuItem.getText() + " (not available in this edition)");
        } else if (Boolean.TRUE.equals(AdminPolicy.getValue("DisableManualUpdate"))) {
            cmdUpdateMenuItem.setText(cmdUpdateMenuItem.getText() + " (Disabled by Administrator)");
            cmdUpdateMenuItem.setEnabled(false);
        }



        new MenuItem(submenu, SWT.SEPARATOR);

        final MenuItem licenseSetupMenuItem = new MenuItem(submenu, SWT.PUSH);
        licenseSetupMenuItem.setText ("How to Set Up Your Acme Workbench Licenses");
        licenseSetupMenuItem.addSelectionListener(new OpenDocsUrlListener(this));

        final MenuItem startedMenuItem = new MenuItem(submenu, SWT.PUSH);
        startedMenuItem.setText ("Getting Started with Acme Workbench");
        startedMenuItem.addSelectionListener(new OpenForumUrlListener(this));

        final MenuItem miSqlGuide = new MenuItem(submenu, SWT.PUSH);
        miSqlGuide.setText("How to Query MongoDB with SQL");
        miSqlGuide.addSelectionListener(new OpenSupportUrlListener(this));

        final MenuItem miMigrationGuide = new MenuItem(submenu, SWT.PUSH);
        miMigrationGuide.setText("Migration From SQL");
        miMigrationGuide.addSelectionListener(new OpenReleaseNotesUrlListener(this));

    }

    /**
     * Can run again after build to follow a changed setting. It does nothing once the item is
     * disposed.
     */
    public void updateQuickstartState() {
        if(isDisposed(quickstartItem)) return;
        quickstartItem.setEnabled(AppSettings.getInstance().isQuickstartEnabled());
        // The tooltip is set only on the disabled path. Enabling the item again does not clear it
        // here.
        if (!quickstartItem.getEnabled())
            quickstartItem.setToolTipText("Disabled in Preferences");

    }

    /**
     * Sets every item of the menu except the listed ones, separators included. With no excluded
     * items, all items are set. Membership uses List.contains, so the widgets' equals decides
     * which items are skipped.
     */
    private static void setItemsEnabledExcept(final Menu menu, final boolean enabled, final MenuItem... excludedItems)
    {
        for (final MenuItem item : menu.getItems())
        {
            if (!Arrays.asList(excludedItems).contains(item))
                item.setEnabled(enabled);
        }
    }

    /**
     * In SWT, an accelerator of 0 removes an item's keyboard accelerator. Excluded items keep
     * theirs, and with no exclusions every item loses its accelerator.
     */
    private static void clearAcceleratorsExcept(final Menu menu, final MenuItem... excludedItems)
    {
        for (final MenuItem item : menu.getItems())
        {
            if (!Arrays.asList(excludedItems).contains(item))
                item.setAccelerator(0x0);
        }
    }

    /**
     * Disables Feature Gallery whenever it is called, and nothing in this class enables it again.
     * The disposal guard makes a call after the bar is gone do nothing.
     */
    public void updateFeatureGalleryState() {
        if (!isDisposed(featureGalleryItem))
        {
            featureGalleryItem.setEnabled(false);

        }
    }

    /**
     * Same pattern as updateFeatureGalleryState: disables What's New if the item is still alive.
     */
    public void updateWhatsNewState() {
        if (!isDisposed(whatsNewItem))
        {
            whatsNewItem.setEnabled(false);
        }
    }

    /**
     * Returns false when no session is set, so callers can use the result without checking the
     * session for null.
     */
    public boolean isSessionActive()
    {
        return session != null && session.isActive();
    }





    /**
     * Returns the field itself rather than a copy, holding the bindings made during create().
     */
    public ShortcutRegistry getShortcuts()
    {
        return shortcuts;
    }
}
