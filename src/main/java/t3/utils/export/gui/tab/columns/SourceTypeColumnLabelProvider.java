/*
 * Labels each row with its node's kind, and gives the node's details as its tooltip.
 */
package t3.utils.export.gui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.tab.ExportNode;

/**
 * The kind of source of a unit row.
 */
public class SourceTypeColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ExportNode node = (ExportNode) element;
        String text = node.getKind();
        // A null kind shows as empty text; the tooltip passes a null detail on unchanged.
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        return node.getDetails();
    }
}
