/*
 * Tree node for one export unit. Each column getter reads the unit's source, target or format on
 * every call, so the row stays in step with the unit without copying its fields. A custom query
 * source makes the node expandable, with one UnitDetailNode per query line, built afresh on each
 * getChildren call. The entry also carries the unit's number and the tab item it was opened in,
 * both set from outside.
 */
package t3.utils.export.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.unit.ExportUnit;

public class UnitEntry implements ExportNode {

    private int index;
    private ExportUnit unit;
    private CTabItem treeItem;

    public UnitEntry(int index, ExportUnit unit) {
        this.index = index;
        this.unit = unit;
    }

    public ExportUnit getExportUnit() {
        return unit;
    }

    @Override
    public String getLabel() {
        // The suffix appears exactly when isStale is true, because both read isSourceSelectable.
        return unit.getSource().getDisplayName() + (unit.isSourceSelectable() ? " (Stale)" : "");
    }

    @Override
    public String getDescription() {
        ExportSource source = unit.getSource();
        // Aggregate and find query sources show their query text; any other source shows its
        // summary.
        if (source instanceof AggregateQuerySource || source instanceof FindQuerySource) {
            return source.getQueryText();
        }
        return source.getSummary();
    }

    @Override
    public String getKind() {
        return unit.getSource().getTitle();
    }

    @Override
    public String getDetails() {
        return unit.getSource().getTitleDetail();
    }

    @Override
    public String getValueText() {
        // Checked in order: no target gives an empty cell, then a collection shows its display
        // name, a file shows its path, and any other target shows its own display name.
        if (unit.getTarget() == null) {
            return "";
        } else if (unit.getTarget().isCollection()) {
            return unit.getTarget().getCollectionTarget().getDisplayName();
        } else if (unit.getTarget().isFile()) {
            return unit.getTarget().getPath().toString();
        } else {
            return unit.getTarget().getDisplayName();
        }
    }

    @Override
    public String getTitle() {
        return unit.getFormat().getDescriptionTitle();
    }

    @Override
    public boolean hasChildren() {
        return unit.getSource().isCustomQuery();
    }

    // A custom query source is shown with one child node per query line
    @Override
    public List getChildren() {
        if (unit.getSource().isCustomQuery()) {
            // Example: the query text "{a:1}\n{b:2}" gives two child nodes. A trailing newline
            // adds no node, because split drops trailing empty strings, but an empty line in the
            // middle does.
            String[] lines = unit.getSource().getQueryText().split("\n");
            List lineNodes = new ArrayList<>();
            for (String query : lines) {
                lineNodes.add(new UnitDetailNode(query, this));
            }
            return lineNodes;
        }
        return null;
    }

    public int getNumber() {
        return index;
    }

    public CTabItem getTabItem() {
        return treeItem;
    }

    public void setNumber(int index) {
        this.index = index;
    }

    public void setTabItem(CTabItem treeItem) {
        this.treeItem = treeItem;
    }

    @Override
    public boolean isStale() {
        return unit.isSourceSelectable();
    }

    @Override
    public boolean isTerminal() {
        return unit.isTargetValid();
    }

}
