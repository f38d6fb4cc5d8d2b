/*
 * Selection and item-change callbacks; the history panel answers them by updating buttons or
 * details.
 */
package t3.utils.history;

import t3.eldanex.gui.history.QueryItem;

public interface HistoryListener {

    public void onSelectionChanged();

    public void onItemSelected(QueryItem historyItem);

    public void onItemChanged(QueryItem unit, boolean msgOnRemoval);

}
