/*
 * Labels each row with its node's value text, used both as the cell text and as the tooltip.
 */
package t3.utils.export.gui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.tab.ExportNode;

/**
 * Where a unit row exports to.
 */
public class TargetColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ExportNode node = (ExportNode) element;
        String text = node.getValueText();
        // A null value shows as empty text in the cell, while the tooltip passes it on as null.
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        return node.getValueText();
    }
}
