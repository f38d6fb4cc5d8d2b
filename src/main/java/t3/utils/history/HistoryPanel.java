/*
 * Builds the history sub-tab of a query manager dialog: a toolbar, a search field, an item table
 * and a details pane stacked in a grid. Search text drives refresh, which asks the HistoryStore
 * for matching items and then posts an update that fills the table, sets toolbar buttons and syncs
 * the details pane. Toolbar and dialog actions read the table selection and pass the chosen
 * QueryItem to one of three caller-supplied consumers; apply and choose then close the host
 * dialog. createControl must run before refresh or any selection action, since they use the
 * widgets it creates.
 */
package t3.utils.history;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.history.HistoryStore;
import t3.eldanex.gui.history.QueryItem;
import app.utils.gui.SearchListener;
import app.utils.gui.SearchTextField;
import t3.utils.help.UiAction;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class HistoryPanel implements HistoryView, HistoryListener {

    // our root container
    private Composite panel;

    // calling dialog
    private final ManagerDialog host;

    // query manager tab
    private final QueryManagerTab tabType;

    // our UI components
    private HistoryToolbar toolbar;
    private SearchTextField searchField;
    private ItemTable list;
    private ItemDetailsPane details;

    // bookmark view refreshed after an item was saved as bookmark
    private final BookmarkTab editor;

    // history persistence class
    private final HistoryStore dataAccess;

    /**
     * Text to pre-fill in the search field; it must hold a String, because createSearchField casts
     * it.
     */
    private final Optional initialSearch;

    // our calling context to notify calling controller
    private final Consumer onApply;
    private final Consumer onSecondary;
    private final Consumer onOpen;

    /**
     * Only stores references; no widgets exist until createControl runs. If a consumer is null,
     * its action returns early instead of failing.
     */
    public HistoryPanel(ManagerDialog host, QueryManagerTab tabType, HistoryStore dataAccess, Consumer onApply, Consumer onSecondary, Consumer onOpen, BookmarkTab editor, Optional initialSearch) {
        this.host = host;
        this.tabType = tabType;
        this.dataAccess = dataAccess;
        this.onApply = onApply;
        this.onSecondary = onSecondary;
        this.onOpen = onOpen;
        this.editor = editor;
        this.initialSearch = initialSearch;
    }

    @Override
    public Composite createControl(Composite parent) {
        // set up main container
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.swtDefaults().margins(10, 10).spacing(10, 5)
                .create());

        // create our toolbar
        createToolbar(panel);
        createSeparator(panel);

        // setup view search text field
        String tooltip = MessageFormat.format("Search history ({0})", UiAction.FIND_REPLACE_OPEN_FIND.formatFirstKeyCombination());
        createSearchField(panel, tooltip, initialSearch);

        // set up history table
        List<String> columnNames = Arrays.asList(columnTitle(), "Execution date and time");
        // The first column title depends on the tab type, as chosen in columnTitle.
        createList(panel, columnNames);

        // create a separator and add a details view
        createSeparator(panel);
        createDetails(panel);

        // The initial load passes reset true, so the first row is selected once the items arrive.
        refresh(true);

        return panel;
    }

    private String columnTitle() {
        String title;
        if (QueryManagerTab.COLLECTION_TAB.equals(tabType)) {
            title = "Query";
        } else if (QueryManagerTab.SQL_TAB.equals(tabType)) {
            title = "SQL Query";
        } else if (QueryManagerTab.INTELLI_SHELL.equals(tabType)) {
            title = "Shell Script";
        } else if (QueryManagerTab.AGGREGATION_EDITOR.equals(tabType)) {
            title = "Aggregation Pipeline";
        } else {
            // An unknown tab type logs a warning and falls back to a placeholder title instead of
            // failing.
            Logger.warn("Undefined column title");
            title = "Undefined";
        }

        return title;
    }

    @Override
    public void createToolbar(Composite parent) {
        // Each lambda ignores its argument. In history mode the edit button reads "Save as
        // bookmark", so it leads to openSelected.
        toolbar = new HistoryToolbar(
                parent, SubTab.HISTORY,
                e -> onToolbarEdit(),
                e -> onToolbarRemove(),
                e -> onToolbarClear()
        );
    }

    private void onToolbarEdit() {
        openSelected();
    }

    private void onToolbarRemove() {
        deleteSelected();
    }

    private void onToolbarClear() {
        clearHistory();
    }

    @Override
    public void focusSearch() {
        // Does nothing if called before createControl has built the field.
        if (searchField == null) {
            return;
        }

        searchField.setFocus();
    }

    @Override
    public void createSearchField(Composite parent, String toolTip, Optional initialSearch) {
        searchField = new SearchTextField(parent, toolTip, SWT.BORDER | SWT.ICON_SEARCH | SWT.SEARCH);
        searchField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        // set up search listener
        searchField.addSearchListener((SearchListener) () -> {
            // Each search event reloads with reset false, so the first row is not forced into
            // selection.
            refresh(false);
        });

        if (initialSearch.isPresent()) {
            // The cast assumes the Optional carries a String.
            searchField.setText((String) initialSearch.get());
        }
    }

    @Override
    public void createList(Composite parent, List headerText) {
        // This panel fills two of the constructor arguments, because it is both a HistoryView and
        // a HistoryListener.
        list = new ItemTable(parent, tabType, this, headerText, this);
    }

    @Override
    public void createDetails(Composite parent) {
        details = new ItemDetailsPane(parent, SubTab.HISTORY, tabType);
    }

    @Override
    public void refresh(boolean reset) {
        // grab search text
        String search = (String) searchField.getFilterText().orElse("");

        // load the matching items
        AsyncUtils.asyncExec(panel, () -> {
            // Without a store nothing is loaded and the table keeps its current rows.
            if (dataAccess == null) {
                return;
            }

            // query persistence layer
            var itemsList = dataAccess.searchItems(search);

            // update table and details with the results
            AsyncUtils.asyncExec(AsyncUtils.getDisplay(), () -> {
                list.setItems(itemsList);

                // set selection on first item by default
                if (reset) {
                    // clearSelection selects the first row, so a reset lands on the first item.
                    clearSelection();
                }

                // Buttons and details are synced after setItems so they match the new rows; an
                // empty result, for example, shows the empty-table message.
                refreshButtons();

                syncDetails(details, list);
            });
        });
    }

    @Override
    public void clearSelection() {
        if (list == null) {
            return;
        }

        list.selectFirst();
    }

    @Override
    public List getSelectedItems() {
        // Needs the table from createList; before that, list is null.
        return list.getSelectedItems();
    }

    @Override
    public void applySelected() {
        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        // grab current selected item
        List selectedItems = getSelectedItems();
        // validateSingleSelection returns true when the check fails, after it shows an error
        // dialog. Two selected rows, for example, stop the action here.
        if (validateSingleSelection(panel, selectedItems)) return;

        // execute corresponding callback
        QueryItem unit = (QueryItem) selectedItems.get(0);
        onApply.accept(unit);
        // The dialog closes only after the consumer has run.
        host.closeDialog();
    }

    @Override
    public void chooseSelected() {
        // only one item can be chosen
        if (onSecondary == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        // grab selected item
        List selectedItems = getSelectedItems();
        // Same single-selection rule as applySelected.
        if (validateSingleSelection(panel, selectedItems)) return;

        // execute corresponding callback
        QueryItem historyItem = (QueryItem) selectedItems.get(0);
        onSecondary.accept(historyItem);
        host.closeDialog();
    }

    @Override
    public void deleteSelected() {
        // query all selected items in the table
        List selectedItems = getSelectedItems();
        // Deletion accepts any number of rows, unlike apply and choose.
        if (selectedItems == null || selectedItems.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // prompt for deletion
        if (!confirmDelete(panel, selectedItems.size())) {
            return;
        }

        // delete selected items
        AsyncUtils.showBusyWhile(AsyncUtils.getDisplay(), () -> {
            boolean result = dataAccess.deleteItems(selectedItems);
            if (result) {
                AsyncUtils.syncExec(panel, () -> refresh(false));
            }
        });
    }

    @Override
    public void clearHistory() {
        // prompt for deletion
        if (!confirmClear(panel, "history")) {
            return;
        }

        // delete all items
        AsyncUtils.showBusyWhile(AsyncUtils.getDisplay(), () -> {

            // clear the persisted history
            dataAccess.clearItems();
            // Unlike deletion, the reload follows clearItems without checking a result.
            AsyncUtils.syncExec(panel, () -> refresh(false));
        });
    }

    /**
     * Enter operation when entry has a single selection
     */
    void openSelected() {
        if (onOpen == null) {
            return;
        }

        List selectedItems = getSelectedItems();
        // An invalid selection is only logged at debug level; unlike applySelected, no error
        // dialog appears.
        if (selectedItems == null || selectedItems.isEmpty()) {
            Logger.debug("No item selected");
            return;
        } else if (selectedItems.size() > 1) {
            Logger.debug("Multiple items selected");
            return;
        }

        // execute corresponding callback
        QueryItem node = (QueryItem) selectedItems.get(0);
        onOpen.accept(node);
        // Refreshes the bookmark tab after the callback, with reset false, so a newly saved
        // bookmark can show up there.
        editor.refresh(false);
    }

    @Override
    public void updateButtons() {
        // Edit needs exactly one selected row; remove and clear need at least one. With three rows
        // selected, remove and clear are enabled and edit is disabled.
        int size = getSelectedItems().size();

        toolbar.setEditEnabled(size == 1);
        toolbar.setRemoveEnabled(size > 0);
        toolbar.setClearEnabled(size > 0);
    }

    @Override
    public void onItemSelected(QueryItem unit) {
        details.showItem(unit);
    }

    @Override
    public void onItemChanged(QueryItem unit, boolean fallbackOnNotSelected) {
        // For a null item, fallbackOnNotSelected picks the message: true shows the not-selected
        // text, false the empty-table text.
        details.showItemOrMessage(unit, fallbackOnNotSelected);
    }

    @Override
    public void onSelectionChanged() {
        updateButtons();
    }

}
