/*
 * The panel's draggedUnits field tells the two kinds of drag apart: when it is set, units are
 * being moved within the table; when it is null, the drop comes from the connection tree.
 * validateDrop and performDrop both branch on it, and collections() supplies the dragged
 * collection nodes for both the check and the insertion.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import mongo.utils.NodeDragListener;
import t3.utils.opentree.CollectionNode;

/**
 * Drops on the unit table: units dragged inside the table move before or after the unit under
 * the pointer; collections dragged from the connection tree become new units at that place.
 */
class UnitsDropListener extends ViewerDropAdapter
{
    final DataMaskingTabComposite panel;

    UnitsDropListener( DataMaskingTabComposite panel, CheckboxTableViewer viewer )
    {
        super( viewer );
        this.panel = panel;
    }

    @Override
    public boolean validateDrop( Object target, int operation, TransferData transferType )
    {
        // A unit cannot be dropped onto one of the units being dragged; a tree drag is accepted
        // only when at least one dragged collection passes the connection filter.
        return panel.draggedUnits != null ? target instanceof DataMaskingUnit && !panel.draggedUnits.contains( target )
                : !collections().isEmpty();
    }

    @Override
    public boolean performDrop( Object data )
    {
        DataMaskingJob job = panel.tab.job;
        Object target = getCurrentTarget();
        // Any location other than after, including a drop on the unit itself, counts as before.
        boolean after = getCurrentLocation() == LOCATION_AFTER;
        if ( panel.draggedUnits != null )
        {
            if ( after )
            {
                job.moveUnitsAfter( panel.draggedUnits, (DataMaskingUnit) target );
            }
            else
            {
                job.moveUnitsBefore( panel.draggedUnits, (DataMaskingUnit) target );
            }
            panel.tab.unitTable.refresh();
            // The table is redrawn before the tab runs execute on the new order.
            panel.tab.execute();
            return true;
        }
        List<CollectionNode> collections = collections();
        if ( panel.tab.getSourceConnection() == null )
        {
            // With no source connection yet, the first dropped collection sets it; the list is
            // non-empty because validateDrop required it.
            panel.tab.setSourceConnection( collections.get( 0 ).getConnection() );
        }
        // With units [A, B, C], a drop after B gives 1 + 1 = 2, so the new units go in before C; a
        // drop where the target is not a unit gives 3 and appends.
        int index = target instanceof DataMaskingUnit ? job.getUnits().indexOf( target ) + (after ? 1 : 0) : job.getUnits().size();
        panel.tab.addUnits( collections.stream()
                .map( node -> DataMaskingUnit.create( job, node.getDatabase().getName(), node.getName() ) )
                .collect( Collectors.toList() ), index );
        return true;
    }

    /**
     * The collections being dragged from the connection tree that belong to the source
     * connection, or any connection while none is chosen.
     */
    private List<CollectionNode> collections()
    {
        return NodeDragListener.getDraggedNodes().stream()
                .filter( CollectionNode.class::isInstance )
                .map( CollectionNode.class::cast )
                .filter( node -> panel.tab.getSourceConnection() == null || node.getConnection() == panel.tab.getSourceConnection() )
                .collect( Collectors.toList() );
    }
}
