/*
 * Defines the contract for a history-style view, plus shared default helpers. Implementations
 * build their widgets through the create methods and use the defaults for separators,
 * single-selection checks, confirmation dialogs and syncing the details pane with the table. The
 * dialog helpers take the panel only to find its shell.
 */
package t3.utils.history;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.history.QueryItem;
import mongo.utils.PluralText;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tabs.GridDataBuilder;

public interface HistoryView {

    Composite createControl(Composite parent);

    void createToolbar(Composite parent);

    /**
     * The panel implementation treats this argument as a reset flag that selects the first row.
     */
    void refresh(boolean notifyListener);

    void focusSearch();

    void clearSelection();

    void createSearchField(Composite parent, String toolTip, Optional initialSearch);

    void createList(Composite parent, List headerText);

    void createDetails(Composite parent);

    default void createSeparator(Composite panel) {
        new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL)
                .setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    }

    public List getSelectedItems();

    void applySelected();

    void chooseSelected();

    void deleteSelected();

    void clearHistory();

    /**
     * Chooses between two messages: more than one selected row gets the only-one text, while zero
     * or null gets the select-one text.
     */
    private void showValidationError(Composite panel, int selection) {
        String message;
        if (selection > 1) {
            message = "Please make sure you have selected only one query.";
        } else {
            message = "Please make sure you have selected one query.";
        }

        Dialogs.showError(panel.getShell(), "Failed Operation", message);
    }

    /**
     * Returns true when the selection is invalid, after showing an error, so callers return early
     * on true. One item gives false; an empty list or three items gives true.
     */
    public default boolean validateSingleSelection(Composite panel, List selectedItems) {
        if (selectedItems == null) {
            showValidationError(panel, 0);
            return true;
        }

        // we expect a single selection entry
        else if (selectedItems.size() != 1) {
            showValidationError(panel, selectedItems.size());
            return true;
        }

        return false;
    }

    /**
     * Returns the user's answer; the item count only shapes the pluralized wording.
     */
    public default boolean confirmDelete(Composite panel, int selection) {
        return Dialogs.confirm(panel.getShell(), "Confirmation",
                MessageFormat.format("Are you sure you would like to delete selected {0} ?",
                        PluralText.pluralize("item", selection)));
    }

    public default boolean confirmClear(Composite panel, String target) {
        return Dialogs.confirm(panel.getShell(), "Confirmation",
                MessageFormat.format("Are you sure you would like to clear {0} ?", target));
    }

    /**
     * Does nothing if either widget is missing. With several rows selected, the details pane is
     * left unchanged.
     */
    public default void syncDetails(ItemDetailsPane details, ItemTable list) {
        if (details == null || list == null) {
            return;
        }

        if (list.isEmpty()) {
            details.showEmpty();
        } else {
            var selectedItems = list.getSelectedItems();
            if (selectedItems.isEmpty()) {
                details.showNotSelected();
            } else if (selectedItems.size() == 1) {
                details.showItem((QueryItem) selectedItems.get(0));
            }
        }
    }

    /**
     * Simply calls updateButtons.
     */
    public default void refreshButtons() {
        updateButtons();
    }

    void updateButtons();

}
