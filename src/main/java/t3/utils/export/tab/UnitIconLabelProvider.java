/*
 * Label provider for the warning column of the unit tree. It shows no text, only a warning icon
 * when a node is stale or not terminal, with a tooltip naming the cause.
 */
package t3.utils.export.tab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

/**
 * Marks units whose source is stale or whose target is not valid with a warning icon.
 */
class UnitIconLabelProvider extends ColumnLabelProvider {

    final ExportTab tab;

    UnitIconLabelProvider(ExportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public Image getImage(Object element) {
        ExportNode node = (ExportNode) element;
        return node.isStale() || !node.isTerminal() ? IconPaths.getImage(IconNames.Warning) : null;
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        // A node that is both stale and not terminal gets only the stale message, because
        // staleness is tested first.
        return node.isStale() ? "The source of this unit is stale" : !node.isTerminal() ? "The target of this unit is not valid" : null;
    }
}
