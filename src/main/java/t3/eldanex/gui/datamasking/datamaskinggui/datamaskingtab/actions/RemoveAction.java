/*
 * Undoable removal of the selected nodes of the masking view, with the root excluded. execute
 * captures each node with its parent and index in a Removal record, pushes the list to the
 * action's UndoHistory, and then detaches and logs each node. redo repeats the detach and the log,
 * while undo reinserts the nodes at their recorded positions.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MessageLog;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;

/**
 * Removes the selected fields, top-level fields included; the root, the collection itself, stays.
 */
public class RemoveAction implements UndoableAction
{
    public static final UUID ID = UUID.randomUUID();

    /**
     * A removed field and the place it had.
     */
    private static final class Removal
    {
        final ContainerNode node;
        final ContainerNode parent;
        final int index;

        /**
         * Runs while the node is still attached, so parent and index describe its place before
         * removal.
         */
        Removal( ContainerNode node )
        {
            this.node = node;
            this.parent = node.getParent();
            this.index = parent.getChildren().indexOf( node );
        }
    }

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    private RemoveAction( Composite composite )
    {
        this.composite = composite;
    }

    public static RemoveAction of( Composite composite )
    {
        return new RemoveAction( composite );
    }

    @Override
    public boolean execute()
    {
        // All Removal records are built before any node is detached, so every index comes from the
        // unchanged sibling lists.
        List<Removal> removals = ((ModelProvider) composite).getModel().getSelectedNodes().stream()
                .filter( node -> !node.isRoot() )
                .map( Removal::new )
                .collect( Collectors.toList() );
        // Nothing is pushed when the selection is empty or holds only the root.
        if ( removals.isEmpty() )
        {
            return false;
        }
        history.push( removals );
        remove( removals );
        return true;
    }

    private static void remove( List<Removal> removals )
    {
        removals.forEach( removal -> {
            removal.parent.removeChild( removal.node );
            MessageLog.log( LogMessage.withFieldId( "Remove field '" + removal.node.getName() + "'", removal.parent.getName() ) );
        } );
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( removals -> {
            List<Removal> list = (List<Removal>) removals;
            for ( int i = 0; i < list.size(); i++ )
            {
                Removal removal = list.get( i );
                // Reinserting in recorded order, with the index clamped to the current size,
                // rebuilds the sibling list. Take children a, b, c with removals c (index 2) and
                // then b (index 1), which leave a. c goes to min(2, 1) = 1, giving a, c. b then
                // goes to index 1, giving a, b, c.
                removal.parent.getChildren().add( Math.min( removal.index, removal.parent.getChildren().size() ), removal.node );
                removal.node.setParent( removal.parent );
            }
        } );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( removals -> remove( (List<Removal>) removals ) );
    }
}
