/*
 * Builds the bookmark sub-tab of the manager dialog: a toolbar, a search field, a two-column item
 * table and a details pane, all created in createControl. Loading runs itemProvider.findItems with
 * the current filter off the UI thread, then posts the results back to fill the table, adjust
 * selection, update buttons and sync the details pane. Apply and set-default pass the single
 * selected QueryItem to a callback and close the dialog, while edit, remove and clear change the
 * stored items, reload the table and fire onChanged. createControl must run before refresh or any
 * action, because it creates the widgets that those methods use.
 */
package t3.utils.history;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;
import app.utils.gui.SearchTextField;
import t3.utils.help.UiAction;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/**
 * Implementation of the Bookmark sub-tab in the History/Bookmark Manager.
 * <p>
 * The composite provides a toolbar at the top, a search field, a table listing the bookmark, and a details panel that shows information about
 * the selected bookmark. The tab provides SWT-specific behavior but delegates persistence/operations to a provided {@link ItemProvider}.
 */
public class BookmarkTab implements HistoryView, HistoryListener {

    private final ManagerDialog dialog;
    private Composite composite;
    private HistoryToolbar toolbar;
    private SearchTextField searchField;
    private ItemTable itemTable;
    private ItemDetailsPane detailsPanel;
    private final QueryManagerTab parentTab;
    private final ItemProvider itemProvider;
    /**
     * Raw Optional; it is handed to the search field only once, when createControl builds it.
     */
    private final Optional initialSearch;

    /**
     * Any of these callbacks may be null: apply and set-default log and stop, and notifyChanged
     * skips the call.
     */
    private final Consumer onApply;
    private final Consumer onSetDefault;
    private final Consumer onChanged;


    /**
     * Creates a BookmarkTab for the History/Bookmark Manager dialog.
     *
     * @param dialog       the owner dialog
     * @param parentTab    the originating query manager tab
     * @param itemProvider the data provider for bookmark items
     * @param onApply      callback to invoke when a bookmark should be applied
     * @param onSetDefault callback to invoke when a bookmark should be marked as default
     * @param onChanged    callback when items change (updated/removed)
     * @param initialSearch optional initial search text
     */
    public BookmarkTab(
            ManagerDialog dialog,
            QueryManagerTab parentTab,
            ItemProvider itemProvider,
            Consumer onApply,
            Consumer onSetDefault,
            Consumer onChanged,
            Optional initialSearch
    ) {
        this.dialog = dialog;
        this.parentTab = parentTab;
        this.itemProvider = itemProvider;
        this.onApply = onApply;
        this.onSetDefault = onSetDefault;
        this.onChanged = onChanged;
        this.initialSearch = initialSearch;
    }


    /**
     * Keeps the current selection, so this can be passed as a method reference to asyncExec after
     * removals.
     */
    private void refreshAfterChange() {
        refresh(false);
    }


    @Override
    public Composite createControl(Composite parent) {
        this.composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
                .margins(10, 10)
                .spacing(10, 5)
                .build());

        createToolbar(composite);
        createSeparator(composite);
        // The label shows the key combination of the find action, which ItemTable binds to
        // focusSearch.
        createSearchField(composite, String.format("Search bookmarks (%s)",
                UiAction.FIND_REPLACE_OPEN_FIND.formatFirstKeyCombination()), initialSearch);

        // ItemTable accepts exactly two column names and throws IllegalArgumentException for any
        // other count.
        List columnNames = Arrays.asList("Bookmark name", "Last modified date and time");
        createList(composite, columnNames);
        createSeparator(composite);
        createDetails(composite);

        // The first load resets selection, so the first row gets selected if the list is not
        // empty.
        refresh(true);
        return composite;
    }


    @Override
    public void createToolbar(Composite composite) {
        // Each toolbar callback ignores its event argument and calls the matching action on this
        // tab.
        toolbar = new HistoryToolbar(
                composite,
                SubTab.BOOKMARK,
                ignored -> onEdit(),
                ignored -> onRemove(),
                ignored -> onClearAll()
        );
    }


    private void onRemove() {
        deleteSelected();
    }


    private void onEdit() {
        editSelected();
    }


    private void onClearAll() {
        clearHistory();
    }


    @Override
    public void refresh(boolean resetSelection) {
        // The filter text is read on the calling UI thread, before the background task starts,
        // because SWT widgets may only be read on the display thread.
        final String searchText = searchField.getFilterText().orElse("");
        AsyncUtils.runInBackground(composite, () -> {

            // With no provider, the background task ends and the table keeps its current rows.
            if (itemProvider == null)
                return;

            final List items = itemProvider.findItems(searchText);
            // Table and toolbar updates are posted back to the display thread, since they touch
            // widgets.
            AsyncUtils.asyncExec(AsyncUtils.getDisplay(), () -> {
                itemTable.setItems(items);
                // clearSelection calls selectFirst, which selects row 0 only when the table has
                // rows and nothing is selected yet.
                if (resetSelection)
                    clearSelection();
                refreshButtons();
                syncDetails(detailsPanel, itemTable);
            });
        });
    }


    @Override
    public void clearSelection() {

        // Guards against calls made before createList has built the table.
        if (itemTable == null)
            return;

        itemTable.selectFirst();
    }


    @Override
    public void createSearchField(Composite composite, String label, Optional initialValue) {
        searchField = new SearchTextField(composite, label, SWT.SEARCH | SWT.ICON_SEARCH | SWT.BORDER);
        searchField.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        // Each search event reloads the list with the new filter and keeps the current selection.
        searchField.addSearchListener(() -> refresh(false));

        // The raw Optional needs a cast to String before it can fill the field.
        initialValue.ifPresent(value -> searchField.setText((String) value));
    }


    @Override
    public void createList(Composite composite, List columns) {
        // This tab is passed both as the view that actions call and as the listener for selection
        // events.
        itemTable = new ItemTable(composite, parentTab, this, columns, this);
    }


    @Override
    public void createDetails(Composite composite) {
        detailsPanel = new ItemDetailsPane(composite, SubTab.BOOKMARK, parentTab);
    }


    @Override
    public List getSelectedItems() {
        return itemTable.getSelectedItems();
    }


    @Override
    public void applySelected() {

        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        final List items = getSelectedItems();
        // A true result from validateSingleSelection ends the action, so index 0 below is only
        // read after the check.
        if (validateSingleSelection(composite, items))
            return;

        final QueryItem item = (QueryItem) items.get(0);
        onApply.accept(item);
        // The dialog closes only after the callback has received the item.
        dialog.closeDialog();
    }


    @Override
    public void chooseSelected() {

        if (onSetDefault == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        final List items = getSelectedItems();
        if (validateSingleSelection(composite, items))
            return;

        final QueryItem item = (QueryItem) items.get(0);
        onSetDefault.accept(item);
        dialog.closeDialog();
    }


    @Override
    public void deleteSelected() {
        List items = getSelectedItems();

        // With nothing selected, no confirmation prompt is shown.
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // The prompt gets the number of items, for example 3 when three rows are selected.
        if (!confirmDelete(composite, items.size()))
            return;

        // Removal runs synchronously on the display thread. The reload is queued only when
        // removeItems returns true, but onChanged fires either way.
        AsyncUtils.syncExec(AsyncUtils.getDisplay(), () -> {
            if (itemProvider.removeItems(items))
                AsyncUtils.asyncExec(composite, this::refreshAfterChange);

            notifyChanged();
        });
    }


    @Override
    public void clearHistory() {

        if (!confirmClear(composite, "bookmarks"))
            return;

        AsyncUtils.syncExec(AsyncUtils.getDisplay(), () -> {
            // Same flow as deleteSelected: reload only on a true result from removeAll, and
            // onChanged fires either way.
            if (itemProvider.removeAll())
                AsyncUtils.asyncExec(composite, this::refreshAfterChange);

            notifyChanged();
        });
    }


    @Override
    public void focusSearch() {

        if (searchField == null)
            return;

        searchField.setFocus();
    }


    /**
     * Package-private so the context menu and the table's edit shortcut can call it.
     */
    void editSelected() {
        List items = getSelectedItems();
        if (validateSingleSelection(composite, items))
            return;

        QueryItem item = (QueryItem) items.get(0);
        // When open returns, the list reloads, listeners are told, focus goes to search and the
        // details pane shows no selection.
        new ItemEditDialog(composite, parentTab, itemProvider, item).open();
        refresh(false);
        notifyChanged();
        focusSearch();
        detailsPanel.showNotSelected();
    }


    private void notifyChanged() {
        if (onChanged != null)
            onChanged.accept(null);
    }


    @Override
    public void updateButtons() {
        // Example: 0 selected disables all three buttons, 1 enables all three, 2 enables remove
        // and clear but not edit.
        int size = getSelectedItems().size();
        toolbar.setEditEnabled(size == 1);
        toolbar.setRemoveEnabled(size > 0);
        toolbar.setClearEnabled(size > 0);
    }


    @Override
    public void onSelectionChanged() {
        updateButtons();
    }


    @Override
    public void onItemSelected(QueryItem item) {
        detailsPanel.showItem(item);
    }


    @Override
    public void onItemChanged(QueryItem item, boolean hasItems) {
        // hasItems tells the details pane whether the table still has rows when item is null.
        detailsPanel.showItemOrMessage(item, hasItems);
    }
}
