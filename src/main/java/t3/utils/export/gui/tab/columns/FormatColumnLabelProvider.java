/*
 * Labels each row with its node's title, both as the cell text and as the tooltip.
 */
package t3.utils.export.gui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.tab.ExportNode;

/**
 * The export format of a unit row.
 */
public class FormatColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ExportNode node = (ExportNode) element;
        String text = node.getTitle();
        // A null title shows as empty text here, while the tooltip passes it on as null.
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        return node.getTitle();
    }
}
