/*
 * Undoable command that moves the selected node of the masking view one place up, through the
 * inherited moveUp. Its own UndoHistory receives the node only after a successful move. undo then
 * moves that node down, and redo moves it up again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemMover;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingView;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;

/**
 * Moves the selected field one place up among its siblings.
 */
public class MoveUpAction extends ItemMover implements UndoableAction
{
    /**
     * Generated anew on every class load, so it does not carry over between runs.
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    private MoveUpAction( Composite composite )
    {
        this.composite = composite;
    }

    public static MoveUpAction of( Composite composite )
    {
        return new MoveUpAction( composite );
    }

    private MaskingView view()
    {
        // Requires the composite to implement ModelProvider; otherwise the cast throws
        // ClassCastException.
        return ((ModelProvider) composite).getModel();
    }

    @Override
    public boolean execute()
    {
        ContainerNode node = view().getSelectedNode();
        // A failed move returns false before anything is pushed, so no undo step is recorded for
        // it.
        if ( !moveUp( node, view() ) )
        {
            return false;
        }
        history.push( node );
        return true;
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( node -> moveDown( (ContainerNode) node, view() ) );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( node -> moveUp( (ContainerNode) node, view() ) );
    }
}
