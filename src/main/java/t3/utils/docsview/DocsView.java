/*
 * Shows a DocsModel's BSON documents in three controls stacked in one composite: a tree of
 * converted documents, a table with one column per top-level field plus added paths, and a JSON
 * text. Every change of documents, search text, sort, selection filter or mode ends in
 * showDocuments. That method filters and sorts the model's documents into shown and converts them
 * into trees, which both viewers display. Edits change those trees in place, find their model
 * document through indexOf and go through the protected store hooks after remember pushes an undo
 * copy. The context menu is rebuilt from getState each time it opens.
 */
package t3.utils.docsview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import t3.utils.collection.CollectionView;
import t3.utils.docs.model.DocsModel;
import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.gui.SearchBar;
import t3.utils.gui.SearchTarget;
import t3.utils.input.KeyHandler;
import t3.utils.options.ViewOptions;

/**
 * Shows documents as a tree, a table or JSON, with a details pane, a search box, copy, paste and
 * field editing. Subclasses decide where documents come from and where edits go.
 */
public class DocsView extends DocsPanel {

    /**
     * Relaxed JSON serves search, display and export; shell JSON serves document copies and the
     * editor text.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    protected Panes panes;
    protected Composite border;
    protected Composite keyTarget;
    protected DocsModel model;
    protected MongoCursor cursor;
    protected CollectionView view;
    protected ViewOptions options;

    private TreeViewer treeViewer;
    private TableViewer tableViewer;
    private StyledText jsonText;
    private StackLayout stack;
    private SashForm sash;
    private DocsViewMode mode = DocsViewMode.TREE;
    private boolean editorMode;
    private List<org.bson.Document> selectionFilter;
    /**
     * Each entry is a full copy of the model's documents taken before an edit; setDocuments clears
     * the history.
     */
    private final Deque<List<org.bson.Document>> undoStack = new ArrayDeque<>();
    private final String placeholder;
    private Menu contextMenu;
    private ToolItem[] modeItems;
    /**
     * Top-level field that showDocuments sorts by; null keeps the source order.
     */
    private String sortField;

    /**
     * An empty model with batch size 0 (read everything), no cursor, no collection and no
     * placeholder.
     */
    protected DocsView(Composite parent, int style) {
        this(parent, new DocsModel(0), null, null, new ViewOptions(50, ValueDisplayMode.COMPACT, false), null, style);
    }

    /**
     * @param placeholder text shown while there are no documents, or null
     */
    public DocsView(Composite parent, DocsModel model, MongoCursor cursor, CollectionView view, ViewOptions options,
                    String placeholder, int style) {
        // The superclass constructor runs initToolbar and buildLayout before this class's field
        // initializers and the assignments below; fields set in those methods must therefore have
        // no initializer, or they would be reset right after.
        super(parent, true);
        this.placeholder = placeholder;
        this.model = model;
        this.cursor = cursor;
        this.view = view;
        this.options = options;
        if (cursor != null) {
            // The first batch is read before the first redraw, so the view opens with at most one
            // batch of the cursor.
            model.readBatch(cursor);
        }
        if (options.isShowDetails()) {
            // The sash already exists here, since buildLayout ran inside the superclass
            // constructor.
            showDetails();
        }
        attachListeners();
        showDocuments();
    }

    /** The left (documents), right (details) and search panes of the view. */
    public static final class Panes {
        private final Pane left;
        private final Pane right;
        private final SearchPane search;

        Panes(Pane left, Pane right, SearchPane search) {
            this.left = left;
            this.right = right;
            this.search = search;
        }

        public Pane leftPane() {
            return left;
        }

        public Pane rightPane() {
            return right;
        }

        public SearchPane searchPane() {
            return search;
        }
    }

    /** One pane: its control, and the tree it shows when it has one. */
    public static final class Pane {
        public final Composite control;
        private final Tree tree;

        Pane(Composite control, Tree tree) {
            this.control = control;
            this.tree = tree;
        }

        public Tree getTree() {
            return tree;
        }

        public void addKeyHandler(KeyHandler handler) {
            // Only the control's current children get the handler, not the control itself and not
            // children added later; for the left pane these are the tree, the table and the JSON
            // text.
            for (Control child : control.getChildren()) {
                child.addKeyListener(org.eclipse.swt.events.KeyListener.keyPressedAdapter(handler::keyPressed));
            }
        }
    }

    /** The search row above the documents. */
    public static final class SearchPane {
        public final Composite control;
        private final SearchBar searchBox;

        SearchPane(Composite control, SearchBar searchBox) {
            this.control = control;
            this.searchBox = searchBox;
        }

        public SearchPane header() {
            return this;
        }

        public SearchBar searchBox() {
            return searchBox;
        }
    }

    @Override
    protected void initToolbar() {
        // The items must follow DocsViewMode's ordinal order, since setViewMode selects the item
        // whose index equals the mode's ordinal.
        modeItems = new ToolItem[] {modeItem("Tree", DocsViewMode.TREE), modeItem("Table", DocsViewMode.TABLE),
                modeItem("JSON", DocsViewMode.JSON)};
        toolBarItems.addAll(List.of(modeItems));
        super.initToolbar();
    }

    private ToolItem modeItem(String text, DocsViewMode itemMode) {
        ToolItem item = new ToolItem(toolBar, SWT.RADIO);
        item.setText(text);
        // Only the tree item starts selected, matching the initial mode.
        item.setSelection(itemMode == DocsViewMode.TREE);
        item.addListener(SWT.Selection, e -> {
            // Radio items fire for the item losing selection as well as for the one gaining it;
            // only the gaining one switches mode.
            if (item.getSelection()) {
                setViewMode(itemMode);
            }
        });
        return item;
    }

    @Override
    protected void buildLayout() {
        content.setLayout(zeroMargins(new GridLayout(1, false)));
        Composite searchRow = new Composite(content, SWT.NONE);
        searchRow.setLayout(new FillLayout());
        // The search row starts excluded from the grid, so it takes no space until searchDocuments
        // includes it.
        searchRow.setLayoutData(hidden(new GridData(SWT.FILL, SWT.CENTER, true, false)));
        SearchBar searchBar = new SearchBar(searchRow, SWT.NONE, new DocsSearch(), false, false, false, true);

        border = new Composite(content, SWT.NONE);
        border.setLayout(new FillLayout());
        border.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Left side holds the three stacked document controls and right side the details tree.
        sash = new SashForm(border, SWT.HORIZONTAL);

        keyTarget = new Composite(sash, SWT.NONE);
        stack = new StackLayout();
        keyTarget.setLayout(stack);
        // A virtual tree creates items only as they come into view.
        treeViewer = new TreeViewer(keyTarget, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
        buildTree();
        tableViewer = new TableViewer(keyTarget, SWT.MULTI | SWT.FULL_SELECTION);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.getTable().setLinesVisible(true);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        jsonText = new StyledText(keyTarget, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        jsonText.setEditable(false);
        // The tree is on top at first, matching the default mode.
        stack.topControl = treeViewer.getControl();

        Composite detailsHost = new Composite(sash, SWT.NONE);
        detailsHost.setLayout(new FillLayout());
        Tree details = new Tree(detailsHost, SWT.SINGLE);
        // The details side stays hidden until showDetails unmaximizes the sash.
        sash.setMaximizedControl(keyTarget);
        // Both viewers refill the details on each selection change.
        treeViewer.addSelectionChangedListener(e -> fillDetails(details));
        tableViewer.addSelectionChangedListener(e -> fillDetails(details));

        // One menu serves both viewers, and its items are made afresh each time it opens.
        Menu menu = new Menu(keyTarget);
        contextMenu = menu;
        menu.addMenuListener(createMenuListener(menu));
        treeViewer.getControl().setMenu(menu);
        tableViewer.getControl().setMenu(menu);
        // The left pane's tree is the tree viewer's; the table and JSON text are siblings inside
        // the same control.
        panes = new Panes(new Pane(keyTarget, treeViewer.getTree()), new Pane(detailsHost, details),
                new SearchPane(searchRow, searchBar));
    }

    private static GridData hidden(GridData data) {
        data.exclude = true;
        return data;
    }

    private void buildTree() {
        Tree tree = treeViewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        treeViewer.setUseHashlookup(true);
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the list of converted documents that showDocuments sets.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return ((DocumentValue) element).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                // getParent lets the viewer walk up from an element, as expandToLevel on a
                // selected value needs.
                return ((DocumentValue) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((DocumentValue) element).hasChildren();
            }
        });
        treeColumn("Key", 220, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentValue value = (DocumentValue) element;
                if (value instanceof Document) {
                    Document doc = (Document) value;
                    // Documents show their 1-based position among the shown trees and their _id
                    // when present, e.g. the third shown document with _id 42 reads (3) 42.
                    return "(" + (currentDocuments().indexOf(doc) + 1) + ")" + (doc.getId() == null ? "" : " " + doc.getId());
                }
                return value.getName();
            }

            @Override
            public org.eclipse.swt.graphics.Image getImage(Object element) {
                return TreeTypeLabelProvider.getTypeImage(((DocumentValue) element).getType());
            }
        });
        treeColumn("Value", 320, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return valueText((DocumentValue) element);
            }
        });
        treeColumn("Type", 120, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DocumentValue) element).getType().getDescription();
            }
        });
    }

    private void treeColumn(String title, int width, ColumnLabelProvider provider) {
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(provider);
    }

    /** The value as one line: containers show their size, long text is cut in compact mode. */
    String valueText(DocumentValue value) {
        FieldType type = value.getType();
        // Arrays and other containers show counts, e.g. [ 3 elements ] or { 2 fields }, so large
        // values never render in full.
        if (type == FieldType.ARRAY) {
            return "[ " + value.getChildren().size() + " elements ]";
        }
        if (type.isContainer()) {
            return "{ " + value.getChildren().size() + " fields }";
        }
        // Scalars use the plain text form, then get cut at the display mode's limit; e.g. limit 5
        // turns abcdefgh into abcde..., while a limit of 0 or less, or no options, keeps the text
        // whole.
        String text = CopyKind.VALUE_AS_TEXT.textOf(value);
        int limit = options == null ? 0 : options.getValueDisplayMode().getSizeLimit();
        return limit > 0 && text.length() > limit ? text.substring(0, limit) + "..." : text;
    }

    /** Hook for key bindings and painting; the base view has none. */
    protected void attachListeners() {
        Logger.debug("Documents view ready: " + (view == null ? "no collection" : view.getNamespace()));
    }

    /**
     * The context menu's listener; it rebuilds the items each time the menu opens.
     */
    protected MenuListener createMenuListener(Menu menu) {
        return new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                // Old items are disposed first, so the enabled states reflect the selection at the
                // moment the menu opens.
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                configureMenu(menu, getState());
            }
        };
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    /** Builds the context menu items that the state allows. */
    protected void configureMenu(Menu menu, DocsViewState state) {
        populateMenu(menu, state);
    }

    /** Adds the items of the view: expand/collapse, copies and field editing. */
    protected void populateMenu(Menu menu, DocsViewState state) {
        menuItem(menu, "Expand All", true, this::expandTree);
        menuItem(menu, "Collapse All", true, this::collapseAll);
        menuItem(menu, "Refresh All", state.canRefreshAll(), () -> refresh(true));
        new MenuItem(menu, SWT.SEPARATOR);
        menuItem(menu, "Copy Value As Text", state.canCopyValues(), () -> copy(CopyKind.VALUE_AS_TEXT));
        menuItem(menu, "Copy Value", state.canCopyValues(), () -> copy(CopyKind.VALUE));
        menuItem(menu, "Copy Field", state.canCopyValues(), () -> copy(CopyKind.FIELD));
        menuItem(menu, "Copy Field Path", state.canCopyValues(), () -> copy(CopyKind.FIELD_PATH));
        menuItem(menu, "Copy Documents", state.isCopyEnabled(), this::copyDocuments);
        // The edit items appear only when editing is enabled, which getState turns off for views
        // that are not editable and while in editor mode.
        if (state.isEditEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            menuItem(menu, "Edit Value...", state.canEditValue(), this::editValue);
            menuItem(menu, "Rename Field...", state.canRenameField(), this::renameField);
            menuItem(menu, "Add Field/Value...", state.canAddField(), this::addField);
            menuItem(menu, "Remove Field", state.canRemoveField(), this::removeField);
            menuItem(menu, "Delete Document", state.canDeleteDocument(), this::deleteDocument);
        }
    }

    private static void menuItem(Menu menu, String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }

    /** Whether the user may change the documents shown. */
    protected boolean isEditable() {
        return true;
    }

    /** What the view offers for its current selection. */
    public DocsViewState getState() {
        DocsViewState state = new DocsViewState(true);
        List<DocumentValue> selected = getSelectedValues();
        // Field actions need exactly one selected value; with several selected, only copying,
        // deleting and showing the selection are offered.
        DocumentValue single = selected.size() == 1 ? selected.get(0) : null;
        boolean field = single != null && !(single instanceof Document);
        // True when the single value is an array element; elements can be removed as elements but
        // not renamed or removed as fields.
        boolean inArray = field && single.getParent() != null && single.getParent().getType() == FieldType.ARRAY;
        boolean editable = isEditable() && !editorMode;
        // the mode switch goes tree, JSON, JSON editor (where editable) and back to the tree
        boolean editorNext = mode == DocsViewMode.JSON && editable;
        state.setEditEnabled(editable);
        // e.g. one scalar field address.city selected in tree mode of an editable view: remove,
        // rename and edit value are on, edit type is off. Only the top-level _id path is barred
        // from remove and rename. In editor mode editable is false, so editorNext is false and
        // TREE_MODE comes on.
        state.set(DocsViewState.Flag.REFRESH_ALL, true)
                .set(DocsViewState.Flag.COPY_VALUES, !selected.isEmpty())
                .set(DocsViewState.Flag.DELETE_DOCUMENT, !selected.isEmpty())
                .set(DocsViewState.Flag.ADD_ELEMENT, single != null && single.getType() == FieldType.ARRAY)
                .set(DocsViewState.Flag.ADD_FIELD, single != null && single.getType() != FieldType.ARRAY)
                .set(DocsViewState.Flag.REMOVE_FIELD, field && !inArray && !"_id".equals(single.getFieldPath()))
                .set(DocsViewState.Flag.REMOVE_ELEMENT, inArray)
                .set(DocsViewState.Flag.RENAME_FIELD, field && !inArray && !"_id".equals(single.getFieldPath()))
                .set(DocsViewState.Flag.EDIT_VALUE, field && !single.getType().isContainer())
                .set(DocsViewState.Flag.EDIT_TYPE, field && single.getType().isContainer())
                .set(DocsViewState.Flag.SHOW_SELECTION, selectionFilter == null && !selected.isEmpty())
                .set(DocsViewState.Flag.HIDE_SELECTION, selectionFilter != null)
                .set(DocsViewState.Flag.TREE_MODE, mode != DocsViewMode.TREE && !editorNext)
                .set(DocsViewState.Flag.JSON_MODE, mode == DocsViewMode.TREE)
                .set(DocsViewState.Flag.EDITOR_MODE, editorNext)
                .set(DocsViewState.Flag.TREE_EXPANDABLE, mode == DocsViewMode.TREE)
                .set(DocsViewState.Flag.DOCUMENT_SEARCH, mode != DocsViewMode.JSON)
                .set(DocsViewState.Flag.TEXT_SEARCH, mode == DocsViewMode.JSON)
                .set(DocsViewState.Flag.EXPORT, !model.getDocuments().isEmpty());
        return state;
    }

    // ----- documents

    /** The documents of the view, all of them, also while a selection or search hides some. */
    public List<org.bson.Document> getDocuments() {
        // Returns the model's own list; setDocuments refills that same list in place, so callers
        // see later changes.
        return model.getDocuments();
    }

    /** Replaces the documents and shows them. */
    public void setDocuments(List<org.bson.Document> documents) {
        // Undo history and selection filter both refer to the old documents, so both are dropped.
        undoStack.clear();
        selectionFilter = null;
        model.setDocuments(documents);
        showDocuments();
    }

    /**
     * shown holds the BSON documents that passed the last showDocuments and trees their converted
     * forms at the same indexes; indexOf relies on that pairing.
     */
    private List<Document> trees = new ArrayList<>();
    private List<org.bson.Document> shown = new ArrayList<>();

    private List<Document> currentDocuments() {
        return trees;
    }

    /** Renders the documents that pass the selection filter and the search text. */
    protected void showDocuments() {
        if (isDisposed()) {
            return;
        }
        // Matching is a case-insensitive substring test over each document's relaxed JSON, field
        // names included, e.g. smith matches a name of Smith.
        String search = panes.searchPane().searchBox().getText().toLowerCase(Locale.ROOT);
        // While a selection filter is set it replaces the model as the source, so batches read
        // from the cursor meanwhile appear only after hideSelection.
        List<org.bson.Document> docs = selectionFilter != null ? selectionFilter : model.getDocuments();
        // The stream sort is stable, so without a sort field, or with equal values, documents keep
        // their source order; a missing field compares as the text null.
        List<org.bson.Document> visible = docs.stream()
                .filter(d -> search.isEmpty() || d.toJson(JSON).toLowerCase(Locale.ROOT).contains(search))
                .sorted((a, b) -> sortField == null ? 0 : compareValues(a.get(sortField), b.get(sortField)))
                .collect(Collectors.toList());
        shown = visible;
        // New trees are built on every call, so a tree taken before a call is no longer in trees
        // afterwards.
        trees = visible.stream().map(Document::fromBson).collect(Collectors.toList());
        treeViewer.setInput(trees);
        fillTable();
        // In editor mode the text is left as typed, so redraws do not drop unsaved edits.
        if (!editorMode) {
            // The placeholder shows only when no document passes; otherwise the documents are
            // joined by a comma and a newline.
            jsonText.setText(visible.isEmpty() && placeholder != null ? placeholder
                    : visible.stream().map(d -> d.toJson(JSON)).collect(Collectors.joining(",\n")));
        }
    }

    /** Orders the shown documents by a top-level field; null keeps the order they came in. */
    public void setSortField(String field) {
        sortField = field;
        showDocuments();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        // Natural order applies only when both values share a class, e.g. two Integers; otherwise
        // string forms compare, so Integer 10 against Long 9 compares 10 with 9 as text and puts
        // 10 first.
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private void fillTable() {
        // Columns are rebuilt on every redraw, because the set of keys depends on the shown
        // documents.
        for (org.eclipse.swt.widgets.TableColumn column : tableViewer.getTable().getColumns()) {
            column.dispose();
        }
        // Keys in first-seen order across the shown documents, then added paths not yet present;
        // e.g. documents with a, b and with b, c give columns a, b, c.
        Set<String> keys = new LinkedHashSet<>();
        trees.forEach(doc -> doc.getChildren().forEach(child -> keys.add(child.getName())));
        keys.addAll(extraColumns);
        // When value display is off, cells keep only their type image.
        boolean valuesOff = options != null && options.getValueDisplayMode().isOff();
        for (String key : keys) {
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
            column.getColumn().setText(key);
            column.getColumn().setWidth(140);
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    DocumentValue value = cell((Document) element, key);
                    return value == null || valuesOff ? "" : valueText(value);
                }

                @Override
                public org.eclipse.swt.graphics.Image getImage(Object element) {
                    DocumentValue value = cell((Document) element, key);
                    return value == null ? null : TableTypeLabelProvider.getTypeImage(value.getType());
                }
            });
        }
        tableViewer.setInput(trees);
    }

    private final List<String> extraColumns = new ArrayList<>();

    /** The value at a dotted path of the document, or null. */
    private static DocumentValue cell(Document doc, String path) {
        DocumentValue value = doc;
        // Walks the dotted parts from the document; once a part is missing the rest stays null,
        // e.g. address.city on a document without address gives an empty cell.
        for (String part : path.split("\\.")) {
            value = value == null ? null : value.get(part);
        }
        return value;
    }

    /** Adds a table column for a field path that the documents' top level does not show. */
    public void addTableColumn(String path) {
        // A path already added is ignored, so there is no duplicate column and no redraw.
        if (!extraColumns.contains(path)) {
            extraColumns.add(path);
            showDocuments();
        }
    }

    public void resetTableColumns() {
        extraColumns.clear();
        showDocuments();
    }

    /** The selected values of the tree, or the selected rows of the table. */
    public List<DocumentValue> getSelectedValues() {
        // In table mode the rows are whole documents; in tree and JSON modes the tree viewer's
        // selection counts, even though JSON mode hides the tree.
        IStructuredSelection selection = (IStructuredSelection) (mode == DocsViewMode.TABLE
                ? tableViewer.getSelection() : treeViewer.getSelection());
        List<DocumentValue> result = new ArrayList<>();
        for (Object element : selection.toList()) {
            result.add((DocumentValue) element);
        }
        return result;
    }

    /** The documents that hold the selected values. */
    public List<Document> getSelectedDocuments() {
        // Climbs from each value to its root and keeps each document once, in selection order;
        // e.g. two fields of one document yield that document once.
        Set<Document> docs = new LinkedHashSet<>();
        for (DocumentValue value : getSelectedValues()) {
            DocumentValue top = value;
            while (top.getParent() != null) {
                top = top.getParent();
            }
            if (top instanceof Document) {
                docs.add((Document) top);
            }
        }
        return new ArrayList<>(docs);
    }

    // ----- modes

    public void setViewMode(DocsViewMode newMode) {
        mode = newMode;
        // Any mode switch leaves editor mode, and showDocuments below then rewrites the JSON text,
        // replacing unsaved editor text.
        editorMode = false;
        jsonText.setEditable(false);
        stack.topControl = newMode == DocsViewMode.TABLE ? tableViewer.getControl()
                : newMode == DocsViewMode.JSON ? jsonText : treeViewer.getControl();
        for (int i = 0; i < modeItems.length; i++) {
            // Keeps the radio items in step when the mode is set from code rather than from the
            // toolbar.
            modeItems[i].setSelection(i == newMode.ordinal());
        }
        showDocuments();
        // Relayout makes the stack's new top control show.
        keyTarget.layout();
    }

    public DocsViewMode getViewMode() {
        return mode;
    }

    public boolean isTreeViewMode() {
        return mode == DocsViewMode.TREE;
    }

    public boolean isTableViewMode() {
        return mode == DocsViewMode.TABLE;
    }

    public boolean isJsonViewMode() {
        return mode == DocsViewMode.JSON;
    }

    public void switchToTreeMode() {
        setViewMode(DocsViewMode.TREE);
    }

    public void switchToJsonMode() {
        setViewMode(DocsViewMode.JSON);
    }

    /** JSON mode with the text editable; {@link #saveDocs()} applies the edits. */
    public void switchToEditorMode() {
        // Editor mode is set only after setViewMode, so the redraw inside it writes relaxed JSON,
        // which the text below then replaces.
        setViewMode(DocsViewMode.JSON);
        editorMode = true;
        jsonText.setEditable(true);
        // saveDocs parses this text back; shell mode keeps Int64 values (NumberLong) exact
        jsonText.setText(shown.stream().map(d -> d.toJson(SHELL)).collect(Collectors.joining(",\n")));
    }

    // ----- tree

    public void expand(boolean all) {
        List<DocumentValue> selected = getSelectedValues();
        if (selected.isEmpty()) {
            // Without a selection, the whole tree opens fully or down to level 2; otherwise each
            // selected value opens fully or by one level.
            treeViewer.expandToLevel(all ? TreeViewer.ALL_LEVELS : 2);
        } else {
            selected.forEach(v -> treeViewer.expandToLevel(v, all ? TreeViewer.ALL_LEVELS : 1));
        }
    }

    public void expandTree() {
        treeViewer.expandAll();
    }

    public void collapseAll() {
        treeViewer.collapseAll();
    }

    // ----- details and selection

    public void showDetails() {
        sash.setMaximizedControl(null);
        // Documents take 70 and details 30 parts of the width.
        sash.setWeights(new int[] {70, 30});
    }

    public void hideDetails() {
        sash.setMaximizedControl(keyTarget);
    }

    private void fillDetails(Tree details) {
        // Rebuilt from scratch on every selection change; each selected value is added with all
        // its descendants.
        details.removeAll();
        for (DocumentValue value : getSelectedValues()) {
            addDetail(details, null, value);
        }
    }

    private void addDetail(Tree tree, TreeItem parent, DocumentValue value) {
        TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
        // e.g. a field city holding Paris shows city: Paris; values without a name show only the
        // value text.
        item.setText((value.getName() == null ? "" : value.getName() + ": ") + valueText(value));
        item.setImage(TreeTypeLabelProvider.getTypeImage(value.getType()));
        value.getChildren().forEach(child -> addDetail(tree, item, child));
    }

    /** Shows only the documents of the selection. */
    public void showSelection() {
        List<Document> selected = getSelectedDocuments();
        if (!selected.isEmpty()) {
            // The filter holds BSON forms converted from the selected trees; applyEdit and
            // deleteDocument later find entries in it by equality.
            selectionFilter = selected.stream().map(Document::toBson).collect(Collectors.toCollection(ArrayList::new));
            showDocuments();
        }
    }

    /** Shows all documents again. */
    public void hideSelection() {
        selectionFilter = null;
        showDocuments();
    }

    public void searchDocuments() {
        SearchPane search = panes.searchPane();
        ((GridData) search.control.getLayoutData()).exclude = false;
        // Including the row in the grid again and laying out the content with all children make it
        // take space above the documents.
        search.control.setVisible(true);
        content.layout(true, true);
        search.searchBox().setFocus();
    }

    public void searchText() {
        searchDocuments();
    }

    /** Filters the documents by the text of the search pane. */
    private final class DocsSearch implements SearchTarget {
        @Override
        public int search(String query, boolean caseSensitive, boolean wholeWord) {
            String text = query.toLowerCase(Locale.ROOT);
            // Counts over all model documents, including those a selection filter hides.
            return (int) getDocuments().stream().filter(d -> d.toJson(JSON).toLowerCase(Locale.ROOT).contains(text)).count();
        }

        @Override
        public void onFilterChanged(boolean noExpandCall) {
            // Redraws, so the new search text filters the documents.
            showDocuments();
        }

        @Override
        public void onSearchSubmitted() {
            // After submitting, focus moves to the document controls.
            keyTarget.setFocus();
        }

        @Override
        public void setSearchState(boolean isShowProgressIndicator, boolean isEmptyResult) {
            panes.searchPane().searchBox().setSearchState(isShowProgressIndicator, isEmptyResult);
        }

        @Override
        public boolean acceptsKey(int keyCode) {
            return true;
        }

        @Override
        public void clearSelection() {
            treeViewer.setSelection(StructuredSelection.EMPTY);
        }

        @Override
        public boolean supportsMatchNavigation() {
            return false;
        }

        @Override
        public void showNextMatch() {
            treeViewer.getTree().setFocus();
        }

        @Override
        public void showPreviousMatch() {
            treeViewer.getTree().setFocus();
        }

        @Override
        public boolean isFilterActive() {
            return panes.searchPane().searchBox().isFilterActive();
        }

        @Override
        public String getSelectedText() {
            return jsonText.getSelectionText();
        }

        @Override
        public void fillContextMenu(Menu menu) {
            menuItem(menu, "Clear Search", true, () -> panes.searchPane().searchBox().getTextWidget().setText(""));
        }

        @Override
        public boolean hasSearchFocus() {
            return panes.searchPane().searchBox().hasSearchFocus();
        }
    }

    // ----- clipboard, files and printing

    /** Copies the selected values in the given form, one per line. */
    public void copy(CopyKind kind) {
        // One line per selected value; with nothing selected the clipboard is left as it was.
        String text = getSelectedValues().stream().map(kind::textOf).collect(Collectors.joining("\n"));
        if (!text.isEmpty()) {
            toClipboard(text);
        }
    }

    /** Copies the selected documents, or all when none is selected, as JSON. */
    public void copyDocuments() {
        List<Document> selected = getSelectedDocuments();
        // With no selection, every model document is copied, including those hidden by a filter or
        // search.
        List<org.bson.Document> docs = selected.isEmpty() ? getDocuments()
                : selected.stream().map(Document::toBson).collect(Collectors.toList());
        toClipboard(docs.stream().map(d -> d.toJson(SHELL)).collect(Collectors.joining("\n")));
    }

    private void toClipboard(String text) {
        // The clipboard is released right after use, even when setting the contents throws.
        Clipboard clipboard = new Clipboard(getDisplay());
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    /** Adds the documents on the clipboard (JSON objects, or an array of them). */
    public void pasteDocuments() {
        Clipboard clipboard = new Clipboard(getDisplay());
        String text;
        try {
            text = (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
        // Non-text contents, or a view that is not editable, end the paste; the clipboard has
        // already been released at this point.
        if (text == null || !isEditable()) {
            return;
        }
        List<org.bson.Document> docs;
        try {
            docs = parseDocuments(text);
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Paste Documents", "The clipboard holds no valid documents: " + e.getMessage());
            return;
        }
        // Documents are inserted one by one; after a failure, those inserted earlier stay and the
        // rest are skipped, and the view refreshes either way.
        try {
            for (org.bson.Document doc : docs) {
                insertDocument(doc);
            }
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Paste Documents", e.getMessage());
        }
        onRefresh();
    }

    /** Parses JSON objects, separated by commas or white space, or one array of them. */
    static List<org.bson.Document> parseDocuments(String text) {
        // Unless the text starts with [, adjacent objects get commas and brackets, e.g. {"a":1}
        // {"a":2} becomes [{"a":1},{"a":2}].
        String trimmed = text.trim();
        if (!trimmed.startsWith("[")) {
            trimmed = "[" + trimmed.replaceAll("\\}\\s*\\{", "},{") + "]";
        }
        List<org.bson.Document> docs = new ArrayList<>();
        // The array is parsed as the value of a holder field, since Document.parse reads only
        // objects; an element that is no object fails the cast with a runtime exception that
        // callers report.
        org.bson.Document holder = org.bson.Document.parse("{\"d\": " + trimmed + "}");
        for (Object item : holder.getList("d", Object.class)) {
            docs.add((org.bson.Document) item);
        }
        return docs;
    }

    public void print() {
        // Prints the JSON text whatever mode is shown; the printer is released once the print job
        // has run.
        PrinterData data = new PrintDialog(getShell()).open();
        if (data != null) {
            Printer printer = new Printer(data);
            StyledText text = jsonText;
            text.print(printer).run();
            printer.dispose();
        }
    }

    /** Writes the documents to a JSON file the user picks. */
    public void exportDocs() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.json"});
        // Offers documents.json when the view has no collection.
        dialog.setFileName(view == null ? "documents.json" : view.getNamespace() + ".json");
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path == null) {
            return;
        }
        try {
            // Writes all model documents as indented relaxed JSON in UTF-8, separated by newlines.
            Files.write(Paths.get(path), getDocuments().stream().map(d -> d.toJson(JSON))
                    .collect(Collectors.joining("\n")).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MessageDialog.openError(getShell(), "Export", e.getMessage());
        }
    }

    /** In editor mode, applies the edited JSON as the new documents. */
    public void saveDocs() {
        if (!editorMode) {
            return;
        }
        try {
            // Parsing comes before remember, so invalid text leaves documents and undo history
            // untouched and the editor keeps its text.
            List<org.bson.Document> docs = parseDocuments(jsonText.getText());
            remember();
            replaceAll(docs);
            // replaceAll redrew while still in editor mode, leaving the typed text; setViewMode
            // then rewrites the text from the stored documents.
            editorMode = false;
            setViewMode(DocsViewMode.JSON);
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Save", "The text is no valid JSON: " + e.getMessage());
        }
    }

    // ----- refresh and undo

    public void refresh(boolean force) {
        // The base view treats forced and plain refreshes alike.
        onRefresh();
    }

    public void reloadDocs() {
        onRefresh();
    }

    /** Fetches the documents again; the base view reads the next batch of its cursor or redraws. */
    public void onRefresh() {
        // Reads another batch only when the last read stopped with documents left; otherwise it
        // just redraws.
        if (cursor != null && model.hasMore()) {
            model.readBatch(cursor);
        }
        showDocuments();
    }

    /** Takes back the last edit. */
    public void undo() {
        if (!undoStack.isEmpty()) {
            // Restores the latest copy through replaceAll, so subclasses store it too; the restore
            // itself pushes nothing.
            replaceAll(undoStack.pop());
        }
    }

    private void remember() {
        List<org.bson.Document> copy = new ArrayList<>();
        // An extended JSON round trip keeps each BSON type exact and yields new objects, so later
        // edits do not reach the copy.
        JsonWriterSettings exact = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
        getDocuments().forEach(d -> copy.add(org.bson.Document.parse(d.toJson(exact))));
        undoStack.push(copy);
    }

    /** Stores edited documents; subclasses that hold a collection write them there too. */
    protected void replaceAll(List<org.bson.Document> docs) {
        // The base view only replaces the model's documents and redraws; the selection filter
        // stays as it is.
        model.setDocuments(docs);
        showDocuments();
    }

    /** Stores one changed document; subclasses that hold a collection write it there too. */
    protected void updateDocument(int index, org.bson.Document doc) {
        // Copies first, because model.setDocuments clears its own list before adding, so passing
        // that same list would empty it; applyEdit redraws afterwards.
        List<org.bson.Document> docs = new ArrayList<>(getDocuments());
        docs.set(index, doc);
        model.setDocuments(docs);
    }

    /** Adds one document; subclasses that hold a collection insert it there too. */
    protected void insertDocument(org.bson.Document doc) {
        List<org.bson.Document> docs = new ArrayList<>(getDocuments());
        docs.add(doc);
        // Same copy as in updateDocument; each insert redraws, so a paste of several documents
        // redraws once per document.
        model.setDocuments(docs);
        showDocuments();
    }

    /** Removes one document; subclasses that hold a collection delete it there too. */
    protected void removeDocument(int index) {
        List<org.bson.Document> docs = new ArrayList<>(getDocuments());
        // Later documents shift down by one after a removal, so callers look each index up again;
        // there is no redraw here.
        docs.remove(index);
        model.setDocuments(docs);
    }

    // ----- editing

    private void applyEdit(Document doc) {
        // The tree has already been changed in place, so remember still copies the unchanged model
        // documents.
        int index = indexOf(doc);
        // A tree without a matching model document is ignored, and then no undo copy is taken
        // either.
        if (index >= 0) {
            remember();
            org.bson.Document old = getDocuments().get(index);
            org.bson.Document updated = doc.toBson();
            updateDocument(index, updated);
            if (selectionFilter != null) {
                // The filter entry equal to the old document gets the updated one, so the filtered
                // view shows the edit.
                selectionFilter.replaceAll(d -> d.equals(old) ? updated : d);
            }
            showDocuments();
        }
    }

    private int indexOf(Document doc) {
        Object id = doc.getId();
        List<org.bson.Document> docs = getDocuments();
        // Only trees from the latest showDocuments are found here; a position of -1 leaves source
        // null.
        int shownIndex = trees.indexOf(doc);
        org.bson.Document source = shownIndex >= 0 ? shown.get(shownIndex) : null;
        for (int i = 0; i < docs.size(); i++) {
            // Documents with an _id match by _id; others match by equality with the BSON document
            // shown at the tree's position, e.g. the tree shown third is compared with the third
            // entry of shown.
            if (id != null ? id.equals(docs.get(i).get("_id")) : docs.get(i).equals(source)) {
                return i;
            }
        }
        return -1;
    }

    private DocumentValue singleSelection() {
        List<DocumentValue> selected = getSelectedValues();
        return selected.size() == 1 ? selected.get(0) : null;
    }

    private static Document documentOf(DocumentValue value) {
        DocumentValue top = value;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return (Document) top;
    }

    private String ask(String title, String message, String initial) {
        InputDialog dialog = new InputDialog(getShell(), title, message, initial, null);
        // null when the dialog is cancelled.
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    /** Parses a value typed as a JSON value, e.g. {@code 12}, {@code "text"} or {@code {"a": 1}}. */
    static Object parseValue(String text) {
        // Wrapping the text as a field lets any JSON value parse, e.g. 12 gives an Integer and
        // {"a": 1} a document; invalid text throws a runtime exception.
        return org.bson.Document.parse("{\"v\": " + text + "}").get("v");
    }

    public void editValue() {
        DocumentValue value = singleSelection();
        if (value == null || value instanceof Document) {
            return;
        }
        // The dialog starts with the value in shell JSON, a form parseValue reads back.
        String text = ask("Edit Value", "Value of '" + value.getFieldPath() + "' (JSON):", CopyKind.VALUE.textOf(value));
        if (text != null) {
            try {
                replaceValue(value, parseValue(text));
            } catch (RuntimeException e) {
                MessageDialog.openError(getShell(), "Edit Value", "Invalid value: " + e.getMessage());
            }
        }
    }

    private void replaceValue(DocumentValue value, Object newValue) {
        DocumentValue parent = value.getParent();
        // The old position is kept, so the replacement takes the old field's place instead of
        // moving to the end.
        int index = parent.getChildren().indexOf(value);
        parent.remove(value);
        // Converting a one-field document yields a value of the same name with the parsed type.
        DocumentValue replacement = Document.fromBson(new org.bson.Document(value.getName(), newValue)).getChildren().get(0);
        parent.add(index, replacement);
        applyEdit(documentOf(parent));
    }

    public void renameField() {
        DocumentValue value = singleSelection();
        if (value == null || value instanceof Document) {
            return;
        }
        String name = ask("Rename Field", "New name of '" + value.getFieldPath() + "':", value.getName());
        // Blank names and names already taken in the same parent are ignored, so a rename never
        // creates a duplicate field.
        if (name != null && !name.isBlank() && value.getParent().get(name) == null) {
            value.setName(name);
            applyEdit(documentOf(value));
        }
    }

    /** Adds a field to the selected object (or to the selected field's object). */
    public void addField() {
        DocumentValue value = singleSelection();
        if (value == null) {
            return;
        }
        // A selected container receives the field; for a scalar the field goes to its parent, e.g.
        // selecting address.city adds to address.
        DocumentValue target = value.getType().isContainer() ? value : value.getParent();
        String name = ask("Add Field", "Field name:", "");
        if (name == null || name.isBlank() || target.get(name) != null) {
            return;
        }
        // The value prompt starts with an empty JSON string.
        String text = ask("Add Field", "Value of '" + name + "' (JSON):", "\"\"");
        if (text != null) {
            addChild(target, name, text);
        }
    }

    /** Appends an element to the selected array. */
    public void addElement() {
        DocumentValue array = singleSelection();
        if (array == null || array.getType() != FieldType.ARRAY) {
            return;
        }
        String text = ask("Add Element", "Value (JSON):", "\"\"");
        if (text != null) {
            // The new element is named after its index, e.g. in an array of 3 elements it is named
            // 3.
            addChild(array, String.valueOf(array.getChildren().size()), text);
        }
    }

    private void addChild(DocumentValue target, String name, String json) {
        try {
            Object parsed = parseValue(json);
            // The new value is appended at the end of the target.
            target.add(Document.fromBson(new org.bson.Document(name, parsed)).getChildren().get(0));
            applyEdit(documentOf(target));
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Add", "Invalid value: " + e.getMessage());
        }
    }

    public void removeField() {
        DocumentValue value = singleSelection();
        // Only the top-level _id path is protected; a nested _id can be removed.
        if (value == null || value instanceof Document || "_id".equals(value.getFieldPath())) {
            return;
        }
        if (MessageDialog.openConfirm(getShell(), "Remove", "Remove '" + value.getFieldPath() + "'?")) {
            DocumentValue parent = value.getParent();
            Document doc = documentOf(parent);
            parent.remove(value);
            // Array elements are renamed to 0 through n-1 after a removal, e.g. removing element 1
            // of a, b, c leaves c named 1.
            if (parent.getType() == FieldType.ARRAY) {
                for (int i = 0; i < parent.getChildren().size(); i++) {
                    parent.getChildren().get(i).setName(String.valueOf(i));
                }
            }
            applyEdit(doc);
        }
    }

    /** Deletes the documents of the selection after a confirmation. */
    public void deleteDocument() {
        List<Document> docs = getSelectedDocuments();
        if (docs.isEmpty() || !MessageDialog.openConfirm(getShell(), "Delete Document",
                "Delete " + docs.size() + " document(s)?")) {
            return;
        }
        // One undo copy covers all documents deleted in this call.
        remember();
        for (Document doc : docs) {
            // Each index is looked up again, because every removal shifts the documents after it.
            int index = indexOf(doc);
            if (index >= 0) {
                org.bson.Document removed = getDocuments().get(index);
                removeDocument(index);
                if (selectionFilter != null) {
                    selectionFilter.remove(removed);
                }
            }
        }
        // The old selection refers to deleted trees, so it is cleared; onRefresh then redraws and
        // may read the next cursor batch.
        treeViewer.setSelection(StructuredSelection.EMPTY);
        onRefresh();
    }
}
