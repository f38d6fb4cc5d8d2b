/*
 * Reacts to tab switches in the aggregation builder. The checks run in order and each match
 * returns, so only one branch runs per event.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;

class TabSelectionListener extends SelectionAdapter {
    final AggregationBuilder owner;
    final CTabItem tabItem;

    TabSelectionListener(AggregationBuilder target, CTabItem tabItem) {
        this.owner = target;
        this.tabItem = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.flowTab == e.item) {
            // Selecting the flow tab refreshes the stage tree, labels included, so it reflects
            // changes made while another tab was showing.
            owner.flowPanel.stageTree.refresh(true);
            return;
        }

        if (tabItem == e.item) {
            // The initialized flag limits initializeTab to the first selection; the usage log
            // entry below is written on every selection of this tab.
            if (!owner.initialized) {
                owner.initializeTab();
            }
            UsageLogger.INSTANCE.logOpenedQueryCodeTab("Aggregation tab");
            return;
        }

        // The output tab's content is loaded on its first selection only, as tracked by
        // outputLoaded.
        if (owner.outputTab == e.item && !owner.outputLoaded) {
            owner.loadOutputTab();
        }
    }
}
