package t3.utils.history;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.history.HistoryStore;
import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;

/**
 * Implements the History/Bookmark Manager dialog.
 * <p>
 * The dialog provides two tabs - History, backed by a {@link HistoryStore}, and Bookmark, backed by a {@link ItemProvider}.
 * The dialog delegates specific operations (apply, set-default, etc.) to the provided callbacks.
 */
public class ManagerDialog extends BaseDialog {

    /**
     * Button id of the "Set As Default Query" button.
     */
    private static final int SET_DEFAULT_BUTTON_ID = 101;

    private final QueryManagerTab parentTab;
    private SubTab subTab;

    private HistoryPanel historyPanel;
    private BookmarkTab bookmarkPanel;

    private final HistoryStore historyStore;
    private final ItemProvider itemProvider;

    Consumer onApply;
    Consumer onDone;
    Consumer onSetDefault;
    Consumer onApplyHistory;

    private final Optional initialSearch;


    /**
     * Creates a {@code ManagerDialog}.
     *
     * @param parent           Parent {@link Shell}
     * @param parentTab        Parent {@link QueryManagerTab} that host current dialog
     * @param subTab           Initial {@link SubTab} that user should see when dialog opens
     * @param initialSearch    Pre-defined search query that assigned as initial search value in search text field of user interface
     * @param historyStore     Data layer for history items
     * @param itemProvider     Data layer for bookmark items
     * @param onApply          Callback for applying an item
     * @param onDone           Callback to run when bookmark items change
     * @param onSetDefault     Callback for setting an item as default (only for collection tab)
     * @param onApplyHistory   Callback passed to the history tab
     */
    public ManagerDialog(
            Shell parent,
            QueryManagerTab parentTab,
            SubTab subTab,
            Optional initialSearch,
            HistoryStore historyStore,
            ItemProvider itemProvider,
            Consumer<QueryItem> onApply,
            Consumer<QueryItem> onDone,
            Consumer<QueryItem> onSetDefault,
            Consumer<QueryItem> onApplyHistory
    ) {
        super(parent);

        // parentTab, subTab, onApply, onApplyHistory, historyStore and itemProvider are required.
        // onDone and onSetDefault may be null. initialSearch is not checked here, but BookmarkTab
        // calls ifPresent on it, so it must be an Optional.
        this.parentTab = Objects.requireNonNull(parentTab);
        // The title comes from the parent tab, for example "Find Query Manager" for
        // COLLECTION_TAB.
        setTitle(this.parentTab.getManagerTabTitle());

        this.subTab = Objects.requireNonNull(subTab);
        this.initialSearch = initialSearch;

        this.onApply = Objects.requireNonNull(onApply);
        this.onDone = onDone;
        this.onSetDefault = onSetDefault;
        this.onApplyHistory = Objects.requireNonNull(onApplyHistory);

        this.historyStore = Objects.requireNonNull(historyStore);
        this.itemProvider = Objects.requireNonNull(itemProvider);
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create()
                .margins(10, 10)
                .spacing(10, 10)
                .build());
        composite.setLayoutData(GridDataBuilder.create()
                .hint(640, 500)
                .grab(true, true)
                .build());

        final TabFolder tabs = new TabFolder(composite, true);
        tabs.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());

        // The bookmark tab is built first because HistoryPanel receives it as an argument.
        bookmarkPanel = new BookmarkTab(this, parentTab, itemProvider, onApply, onSetDefault, onDone, initialSearch);
        historyPanel = new HistoryPanel(this, parentTab, historyStore, onApply, onSetDefault, onApplyHistory, bookmarkPanel, initialSearch);
        // History is added at index 0 and Bookmarks at index 1, and setSelection(1) below relies
        // on this order.
        tabs.addTab(SubTab.HISTORY.getTabTitle(), historyPanel.createControl(tabs));
        tabs.addTab(SubTab.BOOKMARK.getTabTitle(), bookmarkPanel.createControl(tabs));

        tabs.addSelectionListener(new DialogTabSelectionListener(this));

        // Otherwise the first tab, History, stays selected, matching SubTab.HISTORY.
        if (SubTab.BOOKMARK.equals(this.subTab)) {
            tabs.setSelection(1);
        }

        return composite;
    }


    /**
     * Event handler invoked when a sub-tab is selected.
     */
    final void onTabSelected(SelectionEvent event) {
        if (event == null || !(event.item instanceof CTabItem tab)) {
            return;
        }

        // The sub-tab is found by matching the tab text against SubTab titles, so the text given
        // to addTab must equal getTabTitle. Blank or unmatched text keeps the previous subTab.
        String tabName = tab.getText();
        if (StringUtils.isBlank(tabName)) {
            return;
        }

        for (SubTab sub : SubTab.values()) {
            if (sub.isSameTitle(tabName)) {
                subTab = sub;
                break;
            }
        }

        // For BookmarkTab this selects the first row only when nothing is selected yet.
        historyPanel.clearSelection();
        bookmarkPanel.clearSelection();
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The Set As Default button exists only for the collection tab. Select is the default
        // button.
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);

        if (QueryManagerTab.COLLECTION_TAB.equals(parentTab)) {
            createButton(parent, SET_DEFAULT_BUTTON_ID, "Set As Default Query", false);
        }

        createButton(parent, IDialogConstants.OK_ID, "Select", true);
    }


    @Override
    protected void buttonPressed(int buttonId) {
        // super is not called, so a button closes the dialog only through closeDialog, either
        // directly or from a panel.
        switch (buttonId) {
            case IDialogConstants.OK_ID -> onOk();
            case IDialogConstants.CANCEL_ID -> onClose();
            case SET_DEFAULT_BUTTON_ID -> onSetDefault();
            default -> Logger.warn(String.format("unrecognized button id: %d", buttonId));
        }
    }


    /**
     * Handles the "Select" button click by delegating to the sub-tab implementation.
     */
    private void onOk() {

        // subTab follows the visible tab. The panel closes the dialog only after a valid single
        // selection.
        if (SubTab.HISTORY.equals(subTab)) {
            historyPanel.applySelected();
        } else if (SubTab.BOOKMARK.equals(subTab)) {
            bookmarkPanel.applySelected();
        }
    }


    /**
     * Handles the "Close" button click by closing the dialog.
     */
    private void onClose() {
        closeDialog();
    }


    /**
     * Handles the "Set As Default Query" action in collection mode.
     */
    private void onSetDefault() {
        // Repeats the check that decided whether the button was created at all.
        if (!QueryManagerTab.COLLECTION_TAB.equals(parentTab)) {
            Logger.warn("Invalid operation set as default query from " + parentTab);
            return;
        }

        if (SubTab.HISTORY.equals(subTab)) {
            historyPanel.chooseSelected();
        } else if (SubTab.BOOKMARK.equals(subTab)) {
            bookmarkPanel.chooseSelected();
        }
    }


    /**
     * Closes the dialog.
     */
    public void closeDialog() {
        close();
    }
}
