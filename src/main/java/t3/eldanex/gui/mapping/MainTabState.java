package t3.eldanex.gui.mapping;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.TableColumn;

import t3.utils.state.TabState;

/**
 * The state of the Overview tab of a SQL migration: the widths of the unit table's columns.
 */
final class MainTabState extends TabState {

    MainTabState(MainTabComposite tab) {
        // The base state goes in first, then the widths in the table's column order.
        tab.writeBaseState(this);
        put("columnWidths", Arrays.stream(tab.owner.unitsTable.getTable().getColumns()).map(TableColumn::getWidth)
                .collect(Collectors.toList()));
    }
}
