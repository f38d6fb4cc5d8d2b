package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.license.NoticeBar;
import t3.eldanex.gui.license.NoticeSink;
import mongo.utils.Platform;
import app.utils.gui.SearchListener;
import app.utils.gui.SearchTextField;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.opentree.StyledLabelProvider;
import t3.utils.settings.AppSettings;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * Tree presentation of connections, usable in a dialog or frame.
 */
public class ConnectionTreePanel extends Composite
{

    /**
     * Maps each key to the ConnectionItem from the last setConnections call, so selectItems can
     * use items from any list to find the displayed instances. If a key appears twice, the later
     * item wins.
     */
    Map itemsByKey = new LinkedHashMap();

    /**
     * Filter determines which connections get underlined.
     */
    private ConnectionFilter filter;

    /**
     * ColorProvider sets colors for ConnectionItems.
     */
    private ColorProvider colorProvider;
    
    /**
     * provides the Image key used for the icon on the left side of a row.
     */
    ImageKeyProvider imageKeyProvider;

    /**
     * toolbar, if enabled.
     */
    private ToolBar toolBar;


    /**
     * True if filter bar is enabled.
     */
    final boolean filterEnabled;

    /**
     * True if toolbar is enabled.
     */
    private final boolean toolBarEnabled;

    /**
     * True if quick connect shortcut column is enabled.
     */
    private final boolean shortcutColumnEnabled;

    /**
     * the filter input text widget, if enabled.
     */
    SearchTextField filterText;

    /**
     * the connection count label, if enabled.
     */
    Label countLabel;

    /**
     * the tree view for connections.
     */
    protected TreeViewer viewer;

    /**
     * tree control.
     */
    protected Tree tree;

    /**
     * Comparator.
     */
    protected ConnectionComparator comparator;

    /**
     * Filter field hint to display the term 'connection'.
     */
    private final String filterHint;



    /**
     * notice bar of the panel.
     */
    private NoticeSink actionBar;

    /**
     * SWT default style for this widget.
     */
    public static final int DEFAULT_STYLE = SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;

    /**
     * Called on every filter change and when Escape clears the filter. The tree shows a new filter
     * value only after this refresh.
     */
    protected void refreshViewer()
    {
        viewer.refresh();
    }
    
    /**
     * Create a new Connection Manager component with default setting.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent parent component
     */
    public ConnectionTreePanel(final Composite parent)
    {
        // shortcut column is disabled by default
        this(parent, false, false);
    }
    
    /**
     * Create a new Connection Manager with shortcut column if enabled, without check boxes.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent parent component
     * @param enableShortcutColumn true to enable shortcut column.
     */
    public ConnectionTreePanel(final Composite parent, boolean enableShortcutColumn)
    {
        // no check boxes by default
        this(parent, false, enableShortcutColumn);
    }

    /**
     * Create a new Connection manager with check style disabled/enabled, shortcut column disabled/enabled.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent    parent component
     * @param enableCheckBoxes          true to add SWT.CHECK to the style
     * @param enableShortcutColumn      true to enable shortcut column, false to disable shortcut column
     */
    public ConnectionTreePanel(final Composite parent, 
            final boolean enableCheckBoxes, final boolean enableShortcutColumn)
    {
        // This form turns the filter bar on and the tool bar off.
        this(parent, enableCheckBoxes, true, false, enableShortcutColumn);
    }
    
    /**
     * Create a new Connection Manager.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent    parent component
     * @param enableCheckBoxes          true to add SWT.CHECK to the style
     * @param enableFilter              true to enable filter, false to disable filter
     * @param enableToolBar             true to enable a tool bar, false to disable a tool bar
     * @param enableShortcutColumn      true to enable keyboard shortcut column, false to disable it
     */
    public ConnectionTreePanel(final Composite parent,
            final boolean enableCheckBoxes, 
            final boolean enableFilter, final boolean enableToolBar,
            final boolean enableShortcutColumn)
    {
        // Uses the same flags as DEFAULT_STYLE, plus SWT.CHECK when check boxes are requested.
        this(parent, 
                SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | (enableCheckBoxes ? SWT.CHECK : 0),
                enableFilter, enableToolBar, enableShortcutColumn);
    }
    

    /**
     * Create a new Connection Manager with the specified style.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent    parent component
     * @param style             SWT style for the component
     * @param enableFilter      true to enable filter, false to disable filter
     * @param enableToolBar     true to enable a tool bar, false to disable a tool bar
     * @param enableShortcutColumn    true to enable the quick connect shortcut column, false to disable it
     */
    public ConnectionTreePanel(final Composite parent, 
            final int style, 
            final boolean enableFilter, final boolean enableToolBar,
            final boolean enableShortcutColumn)
    {
        this(parent, style, "Click here to filter connections", enableFilter, enableToolBar, enableShortcutColumn);
    }

    /**
     * Create a new Connection Manager with the specified style and filter hint.
     * 
     * This component includes an embedded notice bar.
     * 
     * @param parent    parent component
     * @param style             SWT style for the component
     * @param filterHint        hint to display in filter bar to describe filter.
     * @param enableFilter      true to enable filter, false to disable filter
     * @param enableToolBar     true to enable a tool bar, false to disable a tool bar
     * @param enableShortcutColumn    true to enable the quick connect shortcut column, false to disable it
     */
    public ConnectionTreePanel(final Composite parent, 
            final int style, 
            final String filterHint,
            final boolean enableFilter, 
            final boolean enableToolBar,
            final boolean enableShortcutColumn)
    {
        super(parent, SWT.NONE);

        // Zero margins keep the rows flush against the panel edges.
        setLayout(GridLayoutBuilder.create().margins(0,0).build());

        // The flags must be set before createFilterBar and createTree run, because both read them.
        this.filterHint = filterHint;
        filterEnabled = enableFilter;
        toolBarEnabled = enableToolBar;
        shortcutColumnEnabled = enableShortcutColumn;

        // construct filter/toolbar row
        createFilterBar(this);

        // action bar.
        actionBar = new NoticeBar(this, SWT.NONE);

        // construct the tree viewer
        final Composite treeRow = new Composite(this, SWT.NONE);
        // Children are laid out in creation order: filter row, notice bar, then this row. Only
        // this row fills vertically.
        treeRow.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The tree gets a composite of its own because createTree installs a TreeColumnLayout on
        // its parent.
        createTree(treeRow, style);

        // The listener is registered only after createTree, because refreshViewer dereferences
        // viewer. filterText is null when the filter bar is disabled.
        if (!AsyncUtils.isDisposed(filterText)) {
            filterText.addSearchListener((SearchListener) this::refreshViewer);
        }

        // add escape key listener.
        getShell().addTraverseListener(e->{
           // Escape is handled here only while a filter value is present. Otherwise it reaches the
           // shell's normal traversal handling.
           if (e.character == SWT.ESC && !AsyncUtils.isDisposed(filterText) && filterText.getFilterText().isPresent()) {
               filterText.clearFilter();
               refreshViewer();
               tree.setFocus();
               // Cancels the traversal so this Escape does nothing beyond clearing the filter.
               e.doit = false;
           }
        });
        
        // Find in the tree moves focus to the filter field, and the filter field binds the same
        // action back to the tree, so the shortcut toggles between them. Without a filter bar it
        // does nothing.
        ShortcutRegistry shortcuts = new ShortcutRegistry();
        shortcuts.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND).execute(()->{
            if (!AsyncUtils.isDisposed(filterText)) {
                filterText.setFocus();
            }
        });
        // Attached after createTree, because tree is null until then.
        ActionBinder.attach(tree, shortcuts);
    }

    private void createTree(Composite parent, int style)
    {


        // The tree comes from different factory entries on Windows and on other platforms. Both
        // must create a Tree, since the result is cast.
        tree = (style & SWT.MULTI) != 0 ? (Tree) WidgetFactory.MULTI_TREE.createWidget(parent)
                : Platform.isWindows() 
                ? (Tree) WidgetFactory.TREE_WINDOWS.createWidget(parent)
                : (Tree) WidgetFactory.TREE_OTHER.createWidget(parent);

        // columns.
        TreeColumn nameCol = new TreeColumn(tree, SWT.NONE);
        // Creation order fixes the column indexes that the paint listener reads from event.index.
        nameCol.setText("Name");

        TreeColumn serverCol = new TreeColumn(tree, SWT.NONE);
        serverCol.setText("DB Server");

        TreeColumn securityCol = new TreeColumn(tree, SWT.NONE);
        securityCol.setText("Security");

        TreeColumn lastAccessedCol = new TreeColumn(tree, SWT.NONE);
        lastAccessedCol.setText("Last Accessed");
        
        // Stays null when the shortcut column is disabled.
        TreeColumn shortcutCol = null;
        if(this.shortcutColumnEnabled){
        	shortcutCol = new TreeColumn(tree, SWT.NONE);
        	shortcutCol.setText("Shortcut");
        }
        
        // Pixel widths add up to 165 + 110 + 200 + 110 = 585, or 695 with the shortcut column. The
        // layout is installed on the tree's parent further down, and TreeColumnLayout expects the
        // tree to be that composite's only child.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(nameCol,          new ColumnPixelData(165));
        layout.setColumnData(serverCol,        new ColumnPixelData(110));
        layout.setColumnData(securityCol,      new ColumnPixelData(200));
        layout.setColumnData(lastAccessedCol,  new ColumnPixelData(110));
        if(this. shortcutColumnEnabled){
        	layout.setColumnData(shortcutCol,  new ColumnPixelData(110));
        }

        // view
        viewer = new TreeViewer(tree);
        // The content provider is created here but is set on the viewer only after the comparator
        // and sort state are in place.
        contentProvider = new ConnectionContentProvider(this);

        
        // view columns
        TreeViewerColumn nameViewerColumn = new TreeViewerColumn(viewer, nameCol);
        TreeViewerColumn serverViewerColumn = new TreeViewerColumn(viewer, serverCol);
        TreeViewerColumn secViewerColumn = new TreeViewerColumn(viewer, securityCol);
        TreeViewerColumn lastAccessedViewerColumn = new TreeViewerColumn(viewer, lastAccessedCol);
        TreeViewerColumn shortcutViewerColumn = null;
        if(shortcutColumnEnabled){
        	shortcutViewerColumn = new TreeViewerColumn(viewer, shortcutCol);
        }
        
        // label providers.
        ConnectionLabelProvider nameLabel = new ConnectionLabelProvider(this);
        // On Linux each column's provider is wrapped through StyledLabelProvider in a
        // DelegatingStyledCellLabelProvider. On other platforms it is set directly. Every column
        // below follows the same rule.
        if(Platform.isLinux()) {
            nameViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(nameLabel)));
        } else {
            nameViewerColumn.setLabelProvider(nameLabel);
        }
        
        ServerLabelProvider serverLabel = new ServerLabelProvider(this);
        if(Platform.isLinux()) {
            serverViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(serverLabel)));
        } else {
            serverViewerColumn.setLabelProvider(serverLabel);
        }
        
        SecurityLabelProvider securityLabel = new SecurityLabelProvider(this);
        if(Platform.isLinux()) {
            secViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(securityLabel)));
        } else {
            secViewerColumn.setLabelProvider(securityLabel);
        }
        
        LastAccessedLabelProvider lastAccessedLabel = new LastAccessedLabelProvider(this);
        if(Platform.isLinux()) {
            lastAccessedViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(lastAccessedLabel)));
        } else {
            lastAccessedViewerColumn.setLabelProvider(lastAccessedLabel);
        }
        
        // shortcutViewerColumn exists only when the column is enabled.
        if(shortcutColumnEnabled){
        	ShortcutLabelProvider shortcutLabel = new ShortcutLabelProvider(this);
        	if(Platform.isLinux()) {
        		shortcutViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(shortcutLabel)));
        	} else {
        		shortcutViewerColumn.setLabelProvider(shortcutLabel);
        	}
        }
        

        // list item paint.
        tree.addListener(SWT.PaintItem, event->{
            // Runs for every painted cell. With no filter set, nothing is underlined.
            TreeItem item = (TreeItem) event.item;
            if (filter != null && filter.accepts(item.getData())) {
                // underline items accepted by the filter
                
                int width = tree.getColumn(event.index).getWidth();
                
                // The event's GC is reused for further painting, so its line width is saved here
                // and restored below.
                int _h = event.gc.getLineWidth();
                // A line width of 4, passed through AsyncUtils.scaled.
                event.gc.setLineWidth(AsyncUtils.scaleX(4));
                
                // Drawn along the cell's bottom edge (y + height), across the full width of the
                // column rather than the event's width.
                event.gc.drawLine(event.x, event.y + event.height, event.x + width, event.y + event.height);
                
                event.gc.setLineWidth(_h);
           }
        });

        // build comparator.
        comparator = new ConnectionComparator(this);
        
        // add sort listeners
        bindSortListener(nameCol, SortKey.NAME);
        // One listener per column. The shortcut column gets one only when it exists.
        bindSortListener(serverCol, SortKey.SERVER);
        bindSortListener(securityCol, SortKey.SECURITY);
        bindSortListener(lastAccessedCol, SortKey.LAST_ACCESSED);
        if(shortcutColumnEnabled){
        	bindSortListener(shortcutCol, SortKey.QUICK_CONNECT_SHORTCUT);
        }
   
        
        // set comparator.
        viewer.setComparator(comparator);
        
        // ensure that sort state is restored.
        restoreSortState();

        // set initial column to display comparator sort state.
        switch(comparator.sortKey)
        {
            // comparator.sortKey and sortDirection have already been restored from settings, so
            // the header arrow shows the persisted column and direction at startup.
            case NAME:
                tree.setSortColumn(nameCol);
                break;

            case SERVER:
                tree.setSortColumn(serverCol);
                break;

            case SECURITY:
                tree.setSortColumn(securityCol);
                break;

            case LAST_ACCESSED:
                tree.setSortColumn(lastAccessedCol);
                break;
                
            case QUICK_CONNECT_SHORTCUT:
            	tree.setSortColumn(shortcutCol);
            	break;

        }
        // ensure comparator's direction is used.
        tree.setSortDirection(comparator.sortDirection);
        
        // content provider
        viewer.setContentProvider(this.contentProvider);

        // refresh content.
        viewer.refresh();

        // tabfolder layout
        parent.setLayout(layout);

        // ctrl-a key binding.
        bindSelectAll();
    }

    /**
     * bind actions for column sorting.
     * @param col      tree column
     * @param sortKey  sort key to bind
     */
    private void bindSortListener(final TreeColumn col, final SortKey sortKey)
    {
        col.addSelectionListener(new ColumnSortListener(this, sortKey, col));
    }

    /**
     * Restore the stored sort key and sort direction into the comparator.
     * Keeps the comparator's current values if the stored ones are missing or invalid.
     */
    private void restoreSortState()
    {
        // defaults.
        SortKey sortKey = comparator.sortKey;
        // Starts from the comparator's current values, which are kept if the stored ones cannot be
        // used.
        int sortDirection = comparator.sortDirection;
        
        // fetch stored values.
        AppSettings setting = AppSettings.getInstance();
        String sortKey1 = setting.getSortKeyName();
        int sortDir1 = setting.getSortDirection();
        
        // ensure keys are valid. Default if not.
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a missing one. In either case the stored direction is ignored too, because it is
            // applied only after a valid key.
            sortKey = SortKey.valueOf(sortKey1);
            
            // use the stored direction if one was set
            if (sortDir1 != 0) {
                // A stored direction of 0 keeps the current one. For example, stored SERVER with
                // direction 0 gives key SERVER with the comparator's existing direction.
                sortDirection = sortDir1;
            }
        } catch (IllegalArgumentException | NullPointerException invalid) {
            // fallback.
        } 
        comparator.sortKey = sortKey;
        comparator.sortDirection = sortDirection;
    }
    
    /**
     * Save sort state.
     */
    public void saveSortState() {
        
        // persist the current sort key and direction.
        AppSettings setting = AppSettings.getInstance();
        // The key is stored as the enum constant's name and parsed back with valueOf. Renaming a
        // SortKey constant makes saved settings fall back to the defaults.
        setting.setSortKeyName(comparator.sortKey.name());
        setting.setSortDirection(comparator.getSortDirection());
        // Written immediately, which happens on every header click.
        setting.save();
    }

    /**
     * Get the filter text field.
     * null unless the filter is enabled.
     */
    public final SearchTextField getFilterText()
    {
        // null when the panel was built without the filter bar.
        return filterText;
    }

    /**
     * Create filter row.
     * 
     * @param parent      parent composite of the row.
     */
    private void createFilterBar(final Composite parent)
    {
        // One grid column for the tool bar and two for the filter field plus its count label. With
        // both enabled there are 3.
        int numColumns = 0;
        if (toolBarEnabled) numColumns++;
        if (filterEnabled) numColumns += 2;

        // composite with layout.
        Composite filterRow = new Composite(parent, SWT.NONE);
        filterRow.setLayout(GridLayoutBuilder.create().margins(5,5,8,4).columns(numColumns).build());
        filterRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // toolbar placeholder.
        if (toolBarEnabled)
        {
            // Created empty; callers fill it through getToolBar.
            toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(filterRow);
        }


        // filtertext.
        if (filterEnabled)
        {
            // The field is given this panel so it can clear the filter, refresh the viewer and
            // focus the tree on traversal.
            filterText = new FilterTextField(this, filterRow, filterHint, SWT.SEARCH);
            filterText.setToolTipText("Filter connections by name or by server.");

            ShortcutRegistry shortcuts = new ShortcutRegistry();
            // Find inside the filter field moves focus back to the tree. tree is read only when
            // the shortcut fires, after createTree has set it.
            shortcuts.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND).executeAction(()->tree.setFocus());
            ActionBinder.attach(filterText, shortcuts);
            
            // The field takes the spare width, and the count label keeps the width of its text.
            filterText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

            // count label.
            countLabel = new Label(filterRow, SWT.NONE);
            countLabel.setText("Showing 0 of 0");
        }
    }

    /**
     * Bind actions for ctrl-a or select all.
     */
    protected void bindSelectAll()
    {
        // ctrl-a binding.
        ShortcutRegistry shortcuts = new ShortcutRegistry();
        shortcuts.bindShortcut(UiAction.GENERAL_SELECT_ALL).execute(()->tree.selectAll());
        ActionBinder.attach(getTree(), shortcuts);
    }

    /**
     * Get tree control.
     */
    public final Tree getTree()
    {
        return tree;
    }

    /**
     * Get view control.
     */
    public final TreeViewer getViewer()
    {
        return viewer;
    }

    /**
     * Get the tool bar for the panel, if created.
     */
    public ToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * Get the action bar for the panel.
     */
    public final NoticeSink getActionBar()
    {
        return actionBar;
    }

    /**
     * Set the filter used to highlight connections.
     * 
     * @param filter new filter. may be null.
     */
    public void setFilter(ConnectionFilter filter)
    {
        // Takes effect on the next paint; no redraw is triggered here.
        this.filter = filter;
    }

    /**
     * Set color provider.
     * 
     * @param colorProvider new providder. may be null.
     */
    public void setColorProvider(ColorProvider colorProvider)
    {
        // Colors change only when the viewer next refreshes its labels.
        this.colorProvider = colorProvider;
    }

    /**
     * Set image key provider.
     * 
     * @param imageProvider new providder. may be null.
     */
    public void setImageKeyProvider(ImageKeyProvider imageProvider)
    {
        // The icon changes only when the viewer next refreshes its labels.
        this.imageKeyProvider = imageProvider;
    }


    /**
     * content provider of the tree.
     */
    protected ConnectionContentProvider contentProvider;

    /**
     * refresh view viewer if visible, to handle changes.
     */
    public void refreshIfVisible()
    {
        // Returns without refreshing once the panel is disposed.
        if (isDisposed()) return;

        // viewer is null until createTree runs, and a disposed tree cannot be refreshed.
        if (viewer == null || tree.isDisposed()) return;

        viewer.refresh();
    }

    /**
     * Returns a color for a given item or the default if no color provider is set.
     * 
     * @param element   element to check item for.
     * @param def       color to use without a color provider.
     * @return used color.
     */
    protected Color colorFor(Object element, Color def)
    {
        // Without a color provider, the caller's default is returned unchanged.
        Color foreground = def;

        if (colorProvider != null) {
            // ask the color provider.
            foreground = colorProvider.colorFor(element, def);
        }
        return foreground;
    }

    /**
     * set the tree contents.
     * @param items ConnectionItem objects to display.
     */
    public void setConnections(List items)
    {
        // capture expanded items.
        final Set toExpand = getExpandedKeys();

        // track items.
        itemsByKey.clear();
        // Every element must be a ConnectionItem, or the cast fails. The map is rebuilt from
        // scratch, so items from earlier lists can no longer be matched.
        for (ConnectionItem connection : (List<ConnectionItem>) items) {
            itemsByKey.put(connection.getKey(), connection);
        }

        // fill in data.
        contentProvider.reset();
        // setInput rebuilds the tree and drops expansion. That is why expanded keys are captured
        // first and reapplied by key afterwards.
        viewer.setInput(items);

        // restore expanded items.
        restoreExpanded(items, toExpand);
    }

    /**
     * Expand any of the items requested.
     * 
     * @param items     to check
     * @param toExpand  keys to expand.
     */
    public void restoreExpanded(List items, Set toExpand)
    {
        // Matches by key, so expansion survives when items are replaced by new instances. Only
        // items in the given list are checked.
        final List expand = new ArrayList();

        for (ConnectionItem connection: (List<ConnectionItem>) items) {
            final String key = connection.getKey();

            if (toExpand.contains(key)) {
                expand.add(connection);
            }
        }
        // All elements not in this array are collapsed.
        viewer.setExpandedElements(expand.toArray());
    }

    /**
     * select items specified.
     * 
     * @param items
     */
    public void selectItems(Collection items)
    {
        // Items whose key is not currently shown are skipped. An empty result clears the
        // selection.
        final List connections = new ArrayList();
        for (ConnectionItem item: (Collection<ConnectionItem>) items) {
            // Looked up by key, so the selection uses the instances the viewer currently holds.
            ConnectionItem toblock = (ConnectionItem) itemsByKey.get(item.getKey());
            if (toblock == null) continue;

            connections.add(toblock);
        }
        
        // set as selection.
        viewer.setSelection(new StructuredSelection(connections));

        // reveal them all.
        for (ConnectionItem item : (List<ConnectionItem>) connections){
            // Each selected item is revealed, which expands its ancestors if needed.
            viewer.reveal(item);
        }
    }

    /**
     * get keys for all expanded items in the UI.
     * @return a set with keys for each expanded tree item.
     */
    final Set getExpandedKeys()
    {
        // Returns a new set each call. It is empty if the viewer was never created or the tree is
        // disposed.
        final Set keys = new HashSet();

        if (viewer == null || tree.isDisposed()) return keys;


        // Only ConnectionItem elements contribute keys.
        for (Object element: viewer.getExpandedElements()) {
            if (element instanceof ConnectionItem) {
                keys.add(((ConnectionItem) element).getKey());
            }
        }
        return keys;
    }

    /**
     * Get keys for all items currently expanded.
     * May be all obtained keys if the panel was never displayed.
     * 
     * @return collection of keys of expanded items.
     */
    public Set getExpandedKeysState()
    {
        // With expandAll set, the live tree state is read. Otherwise the content provider's own
        // expandedKeys set is returned, not a copy.
        if (contentProvider.expandAll) {
            return getExpandedKeys();
        } else {
            return contentProvider.expandedKeys;
        }
    }

}
