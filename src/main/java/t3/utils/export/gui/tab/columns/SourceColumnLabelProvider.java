package t3.utils.export.gui.tab.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.export.tab.ExportNode;

/**
 * The source of a unit row, or the text of a query line.
 */
public class SourceColumnLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        ExportNode node = (ExportNode) element;
        // For unit rows this is the source; for query lines it is the query text. A null label
        // shows as an empty cell.
        String text = node.getLabel();
        return text == null ? "" : text;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        // The tooltip shows the description rather than the label.
        return node.getDescription();
    }
}
