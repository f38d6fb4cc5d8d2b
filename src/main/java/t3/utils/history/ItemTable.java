package t3.utils.history;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.gui.history.QueryItem;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * Represents a table component in the query history and bookmarks manager.
 * This class is responsible for displaying query items, managing user interaction,
 * and handling selection events within the table.
 */
public class ItemTable {

    /**
     * The table that holds the queries.
     */
    private Table table;

    /**
     * The table viewer that holds the query data and headers.
     */
    private TableViewer viewer;

    /**
     * The context menu to be shown in the table on right click.
     */
    private static Menu contextMenu;

    /**
     * Formatter used to display timestamps in a human-readable form.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
            .ofPattern("dd MMM yyyy, HH:mm:ss", Locale.getDefault())
            .withZone(ZoneId.systemDefault());

    /**
     * The parent tab holding the table.
     */
    private final QueryManagerTab parentTab;

    /**
     * The sub-tab within the parent tab.
     */
    final HistoryView subTab;

    /**
     * Shared mapping of shortcuts to actions for the table.
     */
    private final ShortcutRegistry actions;

    /**
     * Listener for UI events such as selection or item changes.
     */
    final HistoryListener listener;

    /**
     * Constructor to initialize the ItemTable with a parent, parent tab, column names, and listener.
     *
     * @param parent      The parent composite.
     * @param parentTab   The parent tab that owns this table.
     * @param subTab      The sub-tab containing this table.
     * @param columnNames The list of column names for the table.
     * @param listener    The listener to handle UI events.
     */
    public ItemTable(
            final Composite parent,
            final QueryManagerTab parentTab,
            final HistoryView subTab,
            final List columnNames,
            final HistoryListener listener
    ) {
        Objects.requireNonNull(parent, "Parent cannot be null");
        this.parentTab = Objects.requireNonNull(parentTab, "Parent tab cannot be null");
        this.subTab = Objects.requireNonNull(subTab, "subTab cannot be null");

        // Exactly two names are required: the first labels the name column, the second the
        // timestamp column.
        if (columnNames == null || columnNames.size() != 2) {
            throw new IllegalArgumentException("Column Names are not defined properly");
        }

        final Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .hint(600, 160)
                .grab(true, true)
                .build());

        // This grid layout is replaced by the TableColumnLayout that createColumns sets on the
        // same composite.
        if (subTab instanceof BookmarkTab) {
            c.setLayout(GridLayoutBuilder.create()
                    .columns(2)
                    .build());
        }

        // actions must exist before createColumns binds them to the table. subTab must already be
        // set, because the method references in createActions capture it.
        this.actions = createActions();
        this.listener = listener;
        createColumns(c, columnNames);
    }


    /**
     * Creates the columns and sets up the table viewer for the specified column names.
     *
     * @param c           The composite to hold the table.
     * @param columnNames The list of column names to be displayed.
     */
    private void createColumns(final Composite c, final List columnNames) {

        table = (Table) WidgetFactory.FULL_TABLE.createWidget(c);
        table.addSelectionListener(new ItemTableSelectionListener(this));
        // Button 3 is the right mouse button. The menu is built on mouse down from the current
        // selection.
        table.addListener(SWT.MouseDown, event -> {
            if (event.button == 3) {
                showContextMenu();
            }
        });

        ActionBinder.attach(table, actions);

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText((String) columnNames.get(0));
        TableColumn timestampColumn = new TableColumn(table, SWT.NONE);
        timestampColumn.setText((String) columnNames.get(1));

        viewer = new TableViewer(table);
        viewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn nameViewer = new TableViewerColumn(viewer, nameColumn);
        nameViewer.setLabelProvider(new NameLabelProvider(this));
        TableViewerColumn dateViewer = new TableViewerColumn(viewer, timestampColumn);
        dateViewer.setLabelProvider(new DateLabelProvider(this));

        TableColumnLayout layout = new TableColumnLayout();
        // Weights 30 and 20 split the width 60/40. On 500 pixels that gives 300 for the name and
        // 200 for the date.
        layout.setColumnData(nameColumn, new ColumnWeightData(30));
        layout.setColumnData(timestampColumn, new ColumnWeightData(20));
        c.setLayout(layout);
    }


    /**
     * Selects the first item in the table, if available.
     */
    public void selectFirst() {

        if (table == null) {
            return;
        }

        // Focus moves to the table even when it is empty.
        table.setFocus();
        if (table.getItems().length < 1) {
            // With an empty table only the selection-changed callback runs, so the listener can
            // disable its buttons.
            listener.onSelectionChanged();
            return;
        }

        // An existing selection is kept, not replaced by row 0.
        if (!getSelectedItems().isEmpty()) {
            return;
        }

        // A programmatic select sends no SWT selection event, so the listener is called directly.
        table.select(0);
        QueryItem firstItem = (QueryItem) getSelectedItems().get(0);
        listener.onItemSelected(firstItem);
        listener.onSelectionChanged();
    }


    /**
     * Checks if the table is empty.
     *
     * @return true if the table has no items, false otherwise.
     */
    public boolean isEmpty() {

        if (table == null) {
            return true;
        }

        return table.getItems().length == 0;
    }


    /**
     * Returns the first line of the given query text.
     *
     * @param query The query text.
     * @return The first line of the query text.
     */
    final String firstLine(final String query) {
        // Limit 2 stops at the first line break of any kind, so "a\r\nb\nc" gives "a". Text
        // without a break comes back whole. query must not be null.
        return query.split("\\R", 2)[0];
    }


    /**
     * Formats the given date into a human-readable string.
     *
     * @param date The date to format.
     * @return The formatted date string.
     */
    final String formatDate(final Instant date) {

        // A missing timestamp shows as an empty cell. Otherwise the output is the day, the month
        // abbreviated in the default locale, and 24-hour time in the system zone.
        if (date == null) {
            return "";
        }

        return DATE_FORMAT.format(date);
    }


    /**
     * Returns a list of selected items from the table.
     *
     * @return A list of selected {@link QueryItem} objects.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List getSelectedItems() {

        if (table == null) {
            return Collections.emptyList();
        }

        // Rows whose data is not a QueryItem are skipped, and a new list is built on every call.
        TableItem[] selectedRows = table.getSelection();
        List items = new ArrayList<>();
        for (TableItem selectedRow : selectedRows) {
            if (selectedRow.getData() instanceof QueryItem) {
                items.add((QueryItem) selectedRow.getData());
            }
        }

        return items;
    }


    /**
     * To fill the table with the provided list of data items, but it guards
     * against updating a table that has already been disposed. This
     * protects against errors that occur when operations happen after
     * the UI is closed.
     *
     * @param items The list of {@link QueryItem} objects to populate in the table.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    void setItems(final List items) {

        // Prevents operations on an already disposed table, avoiding
        // ERROR_WIDGET_DISPOSED SWT exceptions
        if (AsyncUtils.isDisposed(table) || (viewer == null) || (items == null)) {
            // A null list leaves the previous contents in place.
            return;
        }

        viewer.setInput(items);
        table.redraw();
    }


    /**
     * Handles item selection events in the table and notifies the listener.
     *
     * @param event    The selection event.
     * @param listener The listener that responds to item selection.
     */
    final void onItemSelected(
            final SelectionEvent event
            , final HistoryListener listener
    ) {

        if ((listener == null) || (event == null)) {
            return;
        }

        // When stateMask is exactly BUTTON1, the clicked row's item is shown rather than the first
        // selected one.
        if (isCtrlClick(event)) {
            if ((event.item == null) || !(event.item.getData() instanceof QueryItem)) {
                // This early return also skips onSelectionChanged.
                return;
            }

            listener.onItemSelected((QueryItem) event.item.getData());
        }

        else {
            final List items = getSelectedItems();
            QueryItem item = null;

            if (!items.isEmpty()) {
                item = (QueryItem) items.get(0);
            }

            // item is null when nothing is selected. The second argument tells the listener
            // whether the table has any rows.
            listener.onItemChanged(item, !isEmpty());
        }

        listener.onSelectionChanged();
    }


    private boolean isCtrlClick(final SelectionEvent event) {
        // Any extra modifier or button bit makes this false.
        return event.stateMask == SWT.BUTTON1;
    }


    /**
     * Be called when an item is selected with the default action.
     */
    final void onDefaultSelected() {
        // Default selection (double-click or Enter) applies the item, just like the Select button.
        subTab.applySelected();
    }


    /**
     * Displays the context menu for the table on right-click.
     */
    private void showContextMenu() {
        focusTable();

        // contextMenu is static, so this disposes the last menu built by any ItemTable, not only
        // this one.
        if (!AsyncUtils.isDisposed(contextMenu)) {
            contextMenu.dispose();
        }

        List items = getSelectedItems();
        // The old menu is already disposed even when no new one is built.
        if (items.isEmpty()) {
            return;
        }

        contextMenu = new ItemMenuBuilder(parentTab, subTab, table).createMenu(items);
    }


    /**
     * Sets the focus on the table if it's not null.
     */
    private void focusTable() {

        if (table == null) {
            return;
        }

        table.setFocus();
    }


    /**
     * Creates and returns a shortcut registry mapping {@link UiAction} to actions.
     */
    private ShortcutRegistry createActions() {
        ShortcutRegistry actions = new ShortcutRegistry();

        actions.bindShortcut(UiAction.GENERAL_REMOVE_ITEM)
                .execute(subTab::deleteSelected);
        actions.bindShortcut(UiAction.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES)
                .execute(subTab::clearHistory);
        actions.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND)
                .execute(subTab::focusSearch);

        // The edit shortcut is bound only for bookmarks, matching the context menu.
        if (subTab instanceof BookmarkTab) {
            BookmarkTab bookmarkTab = (BookmarkTab) subTab;
            actions.bindShortcut(UiAction.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK)
                    .execute(bookmarkTab::editSelected);
        }

        return actions;
    }
}
