/*
 * Keeps the data masking tab's remove, edit and add buttons in step with the folder page the user
 * selects.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

    final DataMaskingTab tabTab;

    TabSelectionListener(DataMaskingTab tabTab) {
        this.tabTab = tabTab;
    }

    /**
     * On a unit page, remove is on and edit is off; on the tutorial, both are off; on Overview,
     * both follow the table selection, and add follows the source connection.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Remove is enabled on unit tabs; edit only via the overview selection
        final CTabItem selected = this.tabTab.tabFolder.getSelection();
        boolean isUnitTabSelected = selected != this.tabTab.tutorialTab && selected != this.tabTab.overviewTab;
        this.tabTab.removeItem.setEnabled(isUnitTabSelected);
        this.tabTab.editItem.setEnabled(false);

        if (selected == this.tabTab.overviewTab) {
            boolean selection = !this.tabTab.getSelectedUnits().isEmpty();
            this.tabTab.removeItem.setEnabled(selection);
            this.tabTab.editItem.setEnabled(selection);
            this.tabTab.addItem.setEnabled(this.tabTab.getSourceConnection() != null);
        }
    }

}
