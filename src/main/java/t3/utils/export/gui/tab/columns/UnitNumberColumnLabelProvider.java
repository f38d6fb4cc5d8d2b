/*
 * Labels unit entries with their number and all other nodes with empty text; every row's tooltip
 * is the node's description.
 */
package t3.utils.export.gui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.tab.ExportNode;
import t3.utils.export.tab.UnitEntry;

/**
 * The unit number of a unit row; blank for query lines.
 */
public class UnitNumberColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ExportNode node = (ExportNode) element;
        // Only UnitEntry nodes carry a number; any other node gets empty text.
        String text = node instanceof UnitEntry ? String.valueOf(((UnitEntry) node).getNumber()) : "";
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        return node.getDescription();
    }
}
