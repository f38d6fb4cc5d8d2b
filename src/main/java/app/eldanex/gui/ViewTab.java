/*
 * Shows a database view as a read-only document tab. A new tab comes from create with a live
 * connection and loads the default query. A restored tab is rebuilt from a ViewTabState, starts
 * without a connection, and refreshes once restoreWithConnection finds one. Both kinds register
 * with the tree view, which delivers renames to onViewRenamed, and unregister on dispose. Editing
 * flags are switched off, and captureState writes the query settings plus the database and
 * ViewInfo that the restoring constructor reads back.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.toolbar.ToolbarProvider;
import mongo.utils.ObjectKind;
import mongo.utils.TabTitles;
import t3.utils.help.UiAction;
import t3.utils.help.ShortcutHelper;
import app.utils.connman.Connection;
import app.utils.connman.ViewInfo;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.FieldContext;
import t3.utils.document.Document;
import t3.utils.document.FieldType;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.state.StateBag;
import t3.utils.state.StateMap;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.ViewNode;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.ui.TabContent;
import t3.utils.tabs.WidgetFactory;
import t3.utils.ui.tabs.TabItemHost;

public final class ViewTab extends BaseCollectionTab implements ToolbarProvider, TabContent {
    public static final String VIEW_PREFIX = "View: ";
    public static final String VIEW_ON_PREFIX = "View on: ";
    final private static String TAB_TYPE = "ViewTab";

    /**
     * Descriptor of the shown view. Its name becomes the collection name given to the base tab,
     * and it is saved and restored as the viewInfo state entry.
     */
    ViewInfo viewInfo;

    public static ViewTab create(Composite parent, AppWindow appWindow, Connection connection,
            TabItemHost tabItem, String databaseName, ViewInfo viewInfo) {
        ViewTab newViewTab = new ViewTab(parent, appWindow, connection, tabItem, databaseName, viewInfo);
        // The default query is loaded only on this path, after construction; the restoring
        // constructor restores the saved query instead.
        newViewTab.loadDefaultQuery();

        return newViewTab;
    }

    private ViewTab(Composite parent, AppWindow appWindow, Connection connection, TabItemHost tabItem,
                   String databaseName, ViewInfo viewInfo) {
        super(parent, appWindow, connection, tabItem, databaseName, viewInfo.name);
        this.viewInfo = viewInfo;

        // Registering lets onViewRenamed receive rename events from the tree. The dispose listener
        // undoes it, so a closed tab is no longer notified.
        AppWindow.getInstance().getTreeView().register(this);
        addDisposeListener(e -> AppWindow.getInstance().getTreeView().unregister(this));

        logViewOpened();
        finishOpening();
    }

    ViewTab(ViewTabState state, StateBag bag) {
        // Reads parent, appWindow and tabItem from the bag, and query.database and viewInfo from
        // the state, the keys captureState writes. The connection passed up is null.
        super((Composite) bag.get("parent"), (AppWindow) bag.get("appWindow"), null,
                (TabItemHost) bag.get("tabItem"), (String) state.get("query.database"),
                ((ViewInfo) state.get("viewInfo")).name);
        viewInfo = (ViewInfo) state.get("viewInfo");

        AppWindow.getInstance().getTreeView().register(this);
        addDisposeListener(e -> AppWindow.getInstance().getTreeView().unregister(this));

        logViewOpened();
        // The refresh and sample loading are instead queued in the restoreWithConnection callback
        // below, once a connection exists.
        firstLoadPending = false;

        restoreQuery(state);
        restoreSortState(state);
        restorePageSize(state);

        // The callback receives the restored connection, shows it in the info bar, queues a
        // refresh and sample loading through runWhenReady, then redraws the parent.
        restoreWithConnection(state, c -> {
            infoBar.updateConnection(c);
            runWhenReady(this::onRefresh);
            runWhenReady(this::loadSampleDocuments);
            getParent().redraw();
        });
    }

    private void logViewOpened() {
        // Updates the title while the tab item is alive.
        if (AsyncUtils.isAlive(tabItem) && viewInfo != null) {
            TabTitles.updateTitle(tabItem, ObjectKind.VIEW, getDatabase(), viewInfo.name, viewInfo.extraInfo);
        }
    }

    public ViewInfo getViewInfo() {
        return viewInfo;
    }

    @Override
    public DocsViewState getDocsState() {
        // Both this state and the context menu pass through disableUnusedItems after the base
        // class has filled the state, so the view's disabled flags take precedence.
        DocsViewState docsState = super.getDocsState();
        disableUnusedItems(docsState);
        return docsState;
    }

    @Override
    protected void populateMenu(Menu menu, DocsViewState docsState) {
        disableUnusedItems(docsState);
        super.populateMenu(menu, docsState);
    }

    private void disableUnusedItems(DocsViewState docsState) {
        docsState.setCopyEnabled(false);
        docsState.set(DocsViewState.Flag.REMOVE_FIELD, false);
        docsState.setEditEnabled(false);
        docsState.set(DocsViewState.Flag.DELETE_DOCUMENT, false);
        docsState.set(DocsViewState.Flag.ADD_ELEMENT, false);
        docsState.set(DocsViewState.Flag.ADD_FIELD, false);
        docsState.set(DocsViewState.Flag.RENAME_FIELD, false);
        docsState.set(DocsViewState.Flag.EDIT_VALUE, false);
        docsState.set(DocsViewState.Flag.EXPORT, false);
        docsState.set(DocsViewState.Flag.REFRESH_ALL, false);
    }

    @Override
    protected void createInfoBar(Composite parent, Optional options) {
        // The options argument is not used; the info bar is built for the view kind with empty
        // options and the current connection, database and view name.
        this.infoBar = DatabaseInfoBar.create(parent, getConnection(),
                getDatabase(), getCollection(), NodeKind.VIEW,
                Optional.empty());
    }

    @Override
    protected void createToolbarContent() {
        // Two columns: a vertical separator, then a flat toolbar carrying the View Document
        // button.
        toolbarContainer.setLayout(LayoutFactory.gridLayout(2));

        Label left = new Label(toolbarContainer, SWT.SEPARATOR | SWT.VERTICAL);

        left.setLayoutData(GridDataBuilder.swtDefaults().minSize(8, 16)
                        .align(GridData.FILL, GridData.CENTER).grab(false, false).create());

        ToolBar viewToolBar = (ToolBar) WidgetFactory.FLAT_TOOLBAR.createWidget(toolbarContainer);

        viewToolBar.setLayoutData(GridDataBuilder.fillDefaults()
                        .align(GridData.FILL, GridData.CENTER).grab(false, false).create());

        ToolItem readDocumentItem = new ToolItem(viewToolBar, SWT.PUSH);
        readDocumentItem.setImage(IconPaths.getImage(IconNames.DocumentView));
        ShortcutHelper.setToolTip(readDocumentItem, "View Document", UiAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        readDocumentItem.addSelectionListener(new ViewDocumentListener(this));

        findItem(viewToolBar).setEnabled(true);
    }

    @Override
    protected void createToolbar(Composite parent) {
        super.createToolbar(parent);

        // Index 0 puts the Edit view button first, ahead of the items the base toolbar created.
        ToolItem viewEdit = new ToolItem(getToolBar(), SWT.PUSH, 0);
        viewEdit.setImage(IconPaths.getImage(IconNames.Edit));
        viewEdit.setToolTipText("Edit view");
        viewEdit.addSelectionListener(new EditViewListener(this));
    }

    @Override
    public void onSelected() {
        prepareSelection();
        getAppWindow().onShellActivated(getShell());
    }

    @Override
    public Color getColor() {
        // A restored tab has no connection until one is found, so no color is given then.
        // Otherwise the color is looked up under the database, the $Views group and the view name.
        if (getConnection() == null) {
            return null;
        }
        return getConnection().getColorRegistry().colorOf(getDatabase(), "$Views", getCollection());
    }

    // A view is read-only, so the document editing callbacks do nothing.

    @Override
    public void onFieldAdded(Document document, List path, int index, String name, FieldType type, Object value,
            FieldContext context) {}

    @Override
    public void onFieldRemoved(Document document, String name) {}

    @Override
    public void onValueChanged(Document document, FieldType type, Object value) {}

    @Override
    public void onAddDocument() {}

    @Override
    public void onEditDocument() {}

    @Override
    public void onDeleteDocument() {}

    @Override
    public void onDuplicateDocument() {}

    @Override
    public void onCopyDocument() {}

    @Override
    public void onPasteDocument() {}

    @Override
    public void onCopyValue() {}

    @Override
    public void onEditValue() {}

    @Override
    public void onInsertDocument() {}

    @Override
    public void onCopyField() {}

    @Override
    public void onDeleteField() {}

    @Override
    public void onPasteField() {}

    @Override
    public void setEditMode(boolean enabled) {}

    @Override
    public void setDirty(boolean dirty) {}

    @Override
    protected boolean isCompact() {
        return true;
    }

    @Override
    public void onViewRenamed(Connection connection, DatabaseNode database, ViewNode view, String newName) {

        // A rename matches only when the connection id, the database name and the currently shown
        // view name all agree. A match retitles the item and moves the tab's namespace to the new
        // name, so later renames compare against it.
        if (tabItem.isDisposed()) {
            return;
        }

        // A restored tab has no connection until restoreWithConnection has found it.
        if (connection == null || database == null || view == null || getConnection() == null) {
            return;
        }

        if (getConnection().getId().equals(connection.getId()) &&
                getDatabase().equals(database.getName()) &&
                getCollection().equals(view.getName())) {
            tabItem.setText(newName);
            TabTitles.updateTitle(tabItem, ObjectKind.VIEW,
                    database.getName(), newName, getViewInfo().extraInfo);
            setNamespace(database.getName(), newName);
        }
    }


    /*************************** Save and restore state ***************************/

    final public ViewTabState captureState() {
        // Collects query, sort, filter, builder, page size and pane weights through the base
        // class. It then adds the two entries the restoring constructor needs: query.database and
        // viewInfo.
        ViewTabState state = new ViewTabState();
        saveQuery(state);
        saveSortState(state);
        saveFilter(state);
        saveBuilderState(state);
        savePageSize(state);
        writeWeights(state);

        state.put("query.database", getDatabase());
        state.put("viewInfo", viewInfo);

        return state;
    }

    @Override
    public StateMap getState() {
        // Persistence goes through captureState, giving a ViewTabState whose create method
        // rebuilds this tab.
        return captureState();
    }
}
