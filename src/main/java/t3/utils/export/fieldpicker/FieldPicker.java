/*
 * Builds the field-selection panel of one export unit as a StackLayout of two pages. The scanning
 * page holds a spinner, a status label and a stop button. The fields page holds a toolbar, a sort
 * combo, a filter box, the field table and a hidden stale-query warning. startScan shows the
 * scanning page and hands a request to the shared scan task. The scan callbacks post their UI work
 * through AsyncUtils.asyncExec, flatten the returned schema into leaf fields, pass them to
 * showFields and switch back to the fields page. Subclasses supply the table, the field storage
 * and the add, remove, tick, move, sort and select actions, which the package's listener classes
 * and shortcuts call.
 */
package t3.utils.export.fieldpicker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.search.SearchRequest;
import mongo.utils.RowViewer;
import mongo.utils.TriConsumer;
import t3.utils.docsview.tableview.SortField;
import t3.utils.document.DocumentSchema;
import t3.utils.document.DocumentValue;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ScannableExportSource;
import t3.utils.export.source.SchemaScannableSource;
import app.utils.gui.AnimatedImage;
import app.utils.gui.AnimatedImageFactory;
import app.utils.gui.AnimationType;
import t3.utils.gui.ExtendedMenuItem;
import app.utils.gui.SearchTextField;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.notify.toast.Toast;
import t3.utils.gui.notify.toast.ToastManager;
import t3.utils.gui.notify.toast.ToastType;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.sqlexport.query.SourceQuery;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public abstract class FieldPicker {
    private static final String SCANNING_MESSAGE = "QueryForge is scanning the collection...";
    private static final String STOPPING_MESSAGE = "QueryForge is stopping the scan...";
    /**
     * Replaced by setExportSource. startScan scans only when this is a ScannableExportSource.
     */
    private ExportSource exportSource;
    /**
     * Queried each time a toast is built, to fill the title: a value of 3 gives "Export unit #3 -
     * scan finished".
     */
    private Supplier unitNumber;
    /**
     * Optional. When non-null, both the success and the failure toast carry a "Change scan method"
     * button that runs it.
     */
    private Runnable changeScanMethodAction;
    private Composite stackHost;
    private StackLayout stackLayout;
    private Composite scanningPage;
    private Composite fieldsPage;
    /**
     * One task instance is reused by every scan. The stop button and disposal of the stack host
     * both cancel it.
     */
    SchemaScannableSource scanTask = new SchemaScannableSource();
    Label scanStatusLabel;
    Combo sortCombo;
    SearchTextField filterBox;
    protected boolean scanPending = false;
    protected ToolItem addFieldItem;
    protected ToolItem removeFieldItem;
    protected ToolItem moveUpItem;
    protected ToolItem moveDownItem;
    Button stopScanButton;
    private AnimatedImage spinner;
    protected RowViewer fieldViewer;
    private Composite warningBar;
    protected SourceQuery sourceQuery;
    /**
     * Optional. It receives the scanned SourceQuery after applyScannedQuery has run, and only on
     * success.
     */
    protected Consumer onScanDone;
    /**
     * This is built before the constructor body runs, while filterBox is still null. That works
     * because the provider reads filterBox only when the viewer asks it for elements.
     */
    protected final IContentProvider contentProvider = new FieldFilterProvider(this);
    protected List fieldList = new ArrayList();

    /**
     * createLayout has to run first, because it creates stackLayout and both pages. The fields
     * page is then made the visible one.
     */
    protected FieldPicker(Composite parent, ExportSource exportSource, Supplier unitNumber, Runnable changeScanMethodAction) {
        this.exportSource = exportSource;
        this.unitNumber = unitNumber;
        this.changeScanMethodAction = changeScanMethodAction;
        this.createLayout(parent);
        this.stackLayout.topControl = this.fieldsPage;
    }

    private void createLayout(Composite parent) {
        this.stackLayout = new StackLayout();
        this.stackHost = new Composite(parent, 0);
        this.stackHost.setLayout(this.stackLayout);
        this.stackHost.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
        // Disposing the host cancels a scan still running. The callbacks also check isDisposed
        // before they touch any widget.
        this.stackHost.addDisposeListener((e) -> {
            this.cancelScan();
        });
        // Both pages are children of the stack host, and StackLayout paints only its topControl.
        // Switching pages therefore means setting topControl and requesting a layout.
        this.createScanningPage(this.stackHost);
        this.createFieldsPage(this.stackHost);
    }

    private void createScanningPage(Composite parent) {
        this.scanningPage = new Composite(parent, 0);
        this.scanningPage.setLayout(GridLayoutBuilder.swtDefaults().margins(20, 20).spacing(0, 0).create());
        this.scanningPage.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
        Composite animationHost = new Composite(this.scanningPage, 0);
        animationHost.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 0).create());
        animationHost.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(16777216, 1024).create());
        // startScan and its two callbacks start and stop the spinner, and so does stopSpinner.
        this.spinner = AnimatedImageFactory.create(animationHost, 0).build(AnimationType.Spinner32x32);
        animationHost.layout();
        this.scanStatusLabel = new Label(this.scanningPage, 0);
        this.scanStatusLabel.setText("QueryForge is scanning the collection...");
        this.scanStatusLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(16777216, 128).create());
        this.stopScanButton = new Button(this.scanningPage, 8);
        this.stopScanButton.setText("Stop scan");
        // StopScanListener disables this button. Each scan callback enables it again, so the next
        // scan starts with it usable.
        this.stopScanButton.addSelectionListener(new StopScanListener(this));
        this.stopScanButton.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(16777216, 128).create());
    }

    private void createFieldsPage(Composite parent) {
        this.fieldsPage = new Composite(parent, 0);
        this.fieldsPage.setLayout(GridLayoutBuilder.swtDefaults().margins(-1, 2).spacing(0, 0).create());
        this.fieldsPage.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
        Label header = new Label(this.fieldsPage, 0);
        header.setText("Select fields");
        header.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(16384, 16777216).create());
        header.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        this.createToolbar(this.fieldsPage);
        Composite filterBar = new Composite(this.fieldsPage, 0);
        filterBar.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 0).create());
        filterBar.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
        // FieldFilterProvider reads this box's text on each refresh to filter rows by name.
        this.filterBox = new SearchTextField(filterBar, "Click here to filter fields", 128);
        this.filterBox.setToolTipText("Filter fields by name.");
        this.filterBox.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // The subclass builds the viewer inside filterBar, below the filter box. Its content
        // provider is expected to be contentProvider, so that refresh applies the filter.
        this.fieldViewer = this.createFieldViewer(filterBar);
        this.fieldViewer.getTable().setMenu(this.createFieldsContextMenu(filterBar));
        this.registerKeyBindings(this.fieldViewer);
        // Each search event refreshes the viewer, which runs getElements and the name filter
        // again.
        this.filterBox.addSearchListener(this.fieldViewer::refresh);
        ShortcutRegistry shortcuts = new ShortcutRegistry();
        // Inside the filter box, the find action moves focus to the table. The table's own binding
        // at the same action focuses the filter box, so the shortcut moves focus back and forth
        // between them.
        shortcuts.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND).execute(() -> {
            this.fieldViewer.getTable().setFocus();
        });
        // Pressing the bound key in the filter box clears an active filter through
        // clearFilterIfActive.
        shortcuts.bindKeyCode(27).execute(this::clearFilterIfActive);
        ActionBinder.attach(this.filterBox, shortcuts);
        // The warning bar starts hidden and excluded from the grid, so it takes no space.
        // setStaleWarningVisible keeps both states in step.
        this.warningBar = new Composite(this.fieldsPage, 2048);
        this.warningBar.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
        GridData warningGridData = GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create();
        this.warningBar.setLayoutData(warningGridData);
        (new Label(this.warningBar, 0)).setImage(IconPaths.getImage(IconNames.Warning));
        Label warningLabel = new Label(this.warningBar, 0);
        warningLabel.setText("The source query has changed. Please rescan to see an up to date list of fields.");
        this.warningBar.setVisible(false);
        warningGridData.exclude = true;
        this.fieldsPage.pack();
        this.fieldsPage.layout();
    }

    /**
     * Visibility and the exclude flag change together, followed by a relayout. With true the bar
     * shows and takes its row. With false it hides and the row collapses, instead of leaving an
     * empty gap.
     */
    public void setStaleWarningVisible(boolean visible) {
        this.warningBar.setVisible(visible);
        ((GridData)this.warningBar.getLayoutData()).exclude = !visible;
        this.fieldsPage.layout();
    }

    /**
     * The menu is created on the shell rather than on the given composite, so a dispose listener
     * on that composite frees it. ContextMenuStateListener receives all six action items together
     * with the picker.
     */
    private Menu createFieldsContextMenu(Composite parent) {
        Menu contextMenu = new Menu(parent.getShell(), 8);
        parent.addDisposeListener((e) -> {
            contextMenu.dispose();
        });
        ExtendedMenuItem addItem = new ExtendedMenuItem(contextMenu, 0);
        addItem.setText("Add custom field");
        addItem.addSelectionListener(new MenuAddListener(this));
        ExtendedMenuItem removeItem = new ExtendedMenuItem(contextMenu, 0);
        removeItem.setText("Remove custom field");
        removeItem.addSelectionListener(new MenuRemoveListener(this));
        new MenuItem(contextMenu, 2);
        ExtendedMenuItem moveUpItem = new ExtendedMenuItem(contextMenu, 0);
        moveUpItem.setText("Move up");
        moveUpItem.addSelectionListener(new MenuMoveUpListener(this));
        ExtendedMenuItem moveDownItem = new ExtendedMenuItem(contextMenu, 0);
        moveDownItem.setText("Move down");
        moveDownItem.addSelectionListener(new MenuMoveDownListener(this));
        new MenuItem(contextMenu, 2);
        ExtendedMenuItem tickItem = new ExtendedMenuItem(contextMenu, 0);
        tickItem.setText("Tick selected fields");
        tickItem.addSelectionListener(new MenuTickListener(this));
        ExtendedMenuItem untickItem = new ExtendedMenuItem(contextMenu, 0);
        untickItem.setText("Untick selected fields");
        untickItem.addSelectionListener(new MenuUntickListener(this));
        contextMenu.addMenuListener(new ContextMenuStateListener(this, addItem, removeItem, moveUpItem, moveDownItem, tickItem, untickItem));
        return contextMenu;
    }

    /**
     * Attaches the field table's shortcuts. Add, remove and the two moves call the abstract
     * actions. Tick and untick go through setFieldsTicked. Select-all selects the list from
     * getAllFields, and find focuses the filter box if it still exists.
     */
    private void registerKeyBindings(TableViewer viewer) {
        ShortcutRegistry shortcuts = new ShortcutRegistry();
        shortcuts.bindShortcut(UiAction.EXPORT_ADD_CUSTOM_FIELD).execute(this::addCustomField);
        shortcuts.bindShortcut(UiAction.EXPORT_TICK_FIELDS).execute(() -> {
            this.setFieldsTicked(true);
        });
        shortcuts.bindShortcut(UiAction.EXPORT_UNTICK_FIELDS).execute(() -> {
            this.setFieldsTicked(false);
        });
        shortcuts.bindShortcut(UiAction.GENERAL_SELECT_ALL).execute(() -> {
            viewer.setSelection(new StructuredSelection(this.getAllFields()));
        });
        shortcuts.bindShortcut(UiAction.GENERAL_REMOVE_ITEM).execute(this::removeCustomField);
        shortcuts.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND).execute(() -> {
            if (!AsyncUtils.isDisposed(this.filterBox)) {
                this.filterBox.setFocus();
            }

        });
        shortcuts.bindShortcut(UiAction.EXPORT_MOVE_UP).execute(this::moveFieldUp);
        shortcuts.bindShortcut(UiAction.EXPORT_MOVE_DOWN).execute(this::moveFieldDown);
        ActionBinder.attach(viewer.getTable(), shortcuts);
    }

    protected abstract IStructuredSelection getSelectedItems();

    /**
     * The result is true for an empty selection and stops at the first unticked entry. A selection
     * of ticked, unticked, ticked returns false after its second element. Every selected element
     * must be a FieldEntry, or the cast throws.
     */
    protected boolean areAllSelectedTicked() {
        boolean allTicked = true;
        Iterator selectionIterator = this.getSelectedItems().iterator();

        while(selectionIterator.hasNext()) {
            FieldEntry field = (FieldEntry)selectionIterator.next();
            if (!field.isTicked()) {
                allTicked = false;
                break;
            }
        }

        return allTicked;
    }

    protected abstract List getAllFields();

    /**
     * The host grid has three columns in this order: the toolbar, the "Sort by:" label and the
     * sort combo. The remove item starts disabled.
     */
    private void createToolbar(Composite parent) {
        Composite toolbarHost = new Composite(parent, 0);
        toolbarHost.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).create());
        toolbarHost.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, false).create());
        ToolBar toolbar = (ToolBar)WidgetFactory.TOOLBAR.createWidget(toolbarHost);
        toolbar.setLayoutData(GridDataBuilder.fillDefaults().create());
        this.addFieldItem = new ToolItem(toolbar, 8);
        this.addFieldItem.setText("Add custom field");
        this.addFieldItem.addSelectionListener(new ToolbarAddListener(this));
        this.addFieldItem.setImage(IconPaths.getImage(IconNames.FieldAdd));
        this.removeFieldItem = new ToolItem(toolbar, 8);
        this.removeFieldItem.setText("Remove custom field");
        this.removeFieldItem.addSelectionListener(new ToolbarRemoveListener(this));
        this.removeFieldItem.setImage(IconPaths.getImage(IconNames.FieldRemove));
        this.removeFieldItem.setEnabled(false);
        new ToolItem(toolbar, 514);
        this.moveUpItem = new ToolItem(toolbar, 8);
        this.moveUpItem.addSelectionListener(new ToolbarMoveUpListener(this));
        this.moveUpItem.setImage(IconPaths.getImage(IconNames.MoveUp));
        this.moveDownItem = new ToolItem(toolbar, 8);
        this.moveDownItem.addSelectionListener(new ToolbarMoveDownListener(this));
        this.moveDownItem.setImage(IconPaths.getImage(IconNames.MoveDown));
        new ToolItem(toolbar, 514);
        ToolItem selectAllItem = new ToolItem(toolbar, 8);
        selectAllItem.setText("Select all");
        selectAllItem.setImage(IconPaths.getImage(IconNames.SelectAll));
        selectAllItem.addSelectionListener(new SelectAllListener(this));
        ToolItem deselectAllItem = new ToolItem(toolbar, 8);
        deselectAllItem.setText("Deselect all");
        deselectAllItem.setImage(IconPaths.getImage(IconNames.DeselectAll));
        deselectAllItem.addSelectionListener(new DeselectAllListener(this));
        Label sortLabel = new Label(toolbarHost, 0);
        sortLabel.setText("Sort by:");
        sortLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(131072, 16777216).create());
        // The combo lists SortField constant names in declaration order. SortChangeListener turns
        // the chosen text back with valueOf, so each item has to stay an exact constant name.
        this.sortCombo = (Combo)WidgetFactory.COMBO.createWidget(toolbarHost);
        SortField[] sortFields = SortField.values();
        int count = sortFields.length;

        for(int index = 0; index < count; ++index) {
            SortField field = sortFields[index];
            this.sortCombo.add(field.name());
        }

        this.sortCombo.addSelectionListener(new SortChangeListener(this));
    }

    /**
     * The new source takes effect on the next startScan. It starts no scan itself.
     */
    public void setExportSource(ExportSource exportSource) {
        this.exportSource = exportSource;
    }

    /**
     * The sort is applied before the combo is synced. When SortChangeListener calls this, the
     * combo already shows the chosen value.
     */
    protected void selectSortField(SortField f) {
        this.applySortField(f);
        this.sortCombo.select(this.sortCombo.indexOf(f.name()));
    }

    protected abstract void applySortField(SortField sortField);

    /**
     * Hides the stale-query warning and, for a ScannableExportSource, shows the scanning page with
     * a running spinner and starts the scan; any other source stays on the fields page.
     */
    public void startScan(SearchRequest searchRequest) {
        this.setStaleWarningVisible(false);
        // Only sources that support schema scanning can be scanned
        if (exportSource instanceof ScannableExportSource) {
            this.stackLayout.topControl = this.scanningPage;
            this.spinner.start();
            this.scanningPage.requestLayout();
            this.scanStatusLabel.setText(SCANNING_MESSAGE);
            this.scanStatusLabel.requestLayout();
            // On failure, the UI work runs only if the host still exists. It returns to the fields
            // page with an empty field list, enables the stop button again and shows an error
            // toast whose text is the exception message.
            Consumer<Throwable> errorCallback = (ex) -> {
                AsyncUtils.asyncExec(() -> {
                    if (!this.stackHost.isDisposed()) {
                        this.stackLayout.topControl = this.fieldsPage;
                        this.stopScanButton.setEnabled(true);
                        this.showFields(Collections.emptyList());
                        this.spinner.stop();
                        this.stackHost.requestLayout();
                        String title = "Export unit #" + unitNumber.get() + " - scan failed";
                        String message = ex.getMessage();
                        if (changeScanMethodAction != null) {
                            ToastManager.INSTANCE.show(new Toast(ToastType.ERROR, title, message, "Change scan method", changeScanMethodAction));
                        } else {
                            ToastManager.INSTANCE.show(new Toast(ToastType.ERROR, title, message));
                        }

                    }
                });
            };
            // The three untyped arguments are cast to the schema, the query that was scanned and
            // the number of units scanned. The unit count is not used further here.
            TriConsumer successCallback = (result, query, units) -> {
                DocumentSchema schema = (DocumentSchema)result;
                SourceQuery sourceQuery = (SourceQuery)query;
                Integer unitsScanned = (Integer)units;
                AsyncUtils.asyncExec(() -> {
                    if (!this.stackHost.isDisposed()) {
                        this.stackLayout.topControl = this.fieldsPage;
                        this.stopScanButton.setEnabled(true);
                        List fields = new ArrayList();
                        // ArrayDeque keeps the children's order, so pop takes the first child
                        // first. Children are pushed in reverse so the first child is popped next.
                        // For children [a, b{c, d}, e], the fields come out as [a, c, d, e], and
                        // the container b itself is not kept.
                        Deque<DocumentValue> stack = new ArrayDeque(schema.getChildren());

                        // Flatten nested values depth-first, keeping only leaf fields in document order
                        DocumentValue current;
                        while(!stack.isEmpty()) {
                            current = (DocumentValue)stack.pop();
                            if (current.hasChildren()) {
                                List<DocumentValue> children = new ArrayList(current.getChildren());
                                Collections.reverse(children);
                                Iterator childIterator = children.iterator();

                                while(childIterator.hasNext()) {
                                    DocumentValue child = (DocumentValue)childIterator.next();
                                    stack.push(child);
                                }
                            } else {
                                fields.add(current);
                            }
                        }

                        // The table is filled before the scanned query is applied and before
                        // onScanDone sees it.
                        this.showFields(fields);
                        this.applyScannedQuery(sourceQuery);
                        if (this.onScanDone != null) {
                            this.onScanDone.accept(sourceQuery);
                        }

                        this.spinner.stop();
                        this.stackHost.requestLayout();
                        String title = "Export unit #" + unitNumber.get() + " - scan finished";
                        // The count is the number of leaf fields flattened above. Four leaves
                        // produce "detected 4 fields".
                        String message = "Your selected scan method detected " + fields.size() + " fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
                        if (changeScanMethodAction != null) {
                            ToastManager.INSTANCE.show(new Toast(ToastType.SUCCESS, title, message, "Change scan method", changeScanMethodAction));
                        } else {
                            ToastManager.INSTANCE.show(new Toast(ToastType.SUCCESS, title, message));
                        }

                    }
                });
            };
            // The scan request is built from the search request by the scannable source. Both
            // callbacks post their work through asyncExec before they touch widgets. A source that
            // cannot scan only hides the warning and stays on the fields page.
            this.scanTask.scanSchema(((ScannableExportSource)this.exportSource).createScanRequest(searchRequest), successCallback, errorCallback);
        }

    }

    protected abstract void applyScannedQuery(SourceQuery query);

    private void cancelScan() {
        this.scanTask.cancel();
    }

    protected abstract RowViewer createFieldViewer(Composite parent);

    protected abstract void addCustomField();

    protected abstract void removeCustomField();

    /**
     * A null field is passed to setTicked. How a subclass reads null decides which fields change.
     */
    protected void setFieldsTicked(boolean state) {
        this.setTicked((Object)null, state);
    }

    protected abstract void setTicked(Object field, boolean ticked);

    protected abstract void moveFieldUp();

    protected abstract void moveFieldDown();

    protected abstract void setAllSelected(boolean selected);

    protected abstract void showFields(List fields);

    /**
     * Returns true only when it cleared something, so the key binding can tell whether it acted.
     * It checks only that the filter text is present, not whether it is empty. Refreshing runs the
     * filter again with no text, and focus moves to the table.
     */
    public boolean clearFilterIfActive() {
        if (!AsyncUtils.isDisposed(this.filterBox) && this.filterBox.getFilterText().isPresent()) {
            this.filterBox.clearFilter();
            this.fieldViewer.refresh();
            this.fieldViewer.getTable().setFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * spinner is set in createScanningPage, and the null check covers a call made before that.
     */
    public void stopSpinner() {
        if (this.spinner != null) {
            this.spinner.stop();
        }

    }

}
