/*
 * Toggles a masking unit between writing back into its source collection and writing to a sibling
 * collection with a "_masked" suffix, recording each toggle for undo and redo. The direction is
 * chosen by whether the unit currently targets its source. ChangeTargetAction also uses the
 * package-level helpers idNode and apply, so both actions share one rule. In place, the top-level
 * _id node is forced to unmasked and made read-only; otherwise it is editable again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.Namespace;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SettingsProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.task.MaskingDialogs;

/**
 * Switches the unit between masking in place, after a warning, and masking into
 * "collection_masked". In place the _id field cannot be masked, so matching documents are
 * overwritten.
 */
public class InPlaceAction implements UndoableAction
{
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    private InPlaceAction( Composite composite )
    {
        this.composite = composite;
    }

    public static InPlaceAction of( Composite composite )
    {
        return new InPlaceAction( composite );
    }

    private DataMaskingUnit unit()
    {
        return ((SettingsProvider) composite).getSettings();
    }

    @Override
    public boolean execute()
    {
        DataMaskingUnit unit = unit();
        Namespace source = unit.getSource();
        boolean toInPlace = !unit.isSameNamespace();
        if ( toInPlace && !MaskingDialogs.confirmInPlaceOverwrite( composite.getShell() ) )
        {
            return false;
        }
        // Leaving in place derives the target from the source, so source "shop.users" becomes
        // "shop.users_masked".
        Namespace target = toInPlace ? source : new Namespace( source.getDatabase(), source.getCollection() + "_masked" );
        ContainerNode id = idNode( unit );
        history.push( new Object[] { unit.getTarget(), target, id, id == null ? null : id.getMaskingMode() } );
        apply( unit, target, id, null );
        return true;
    }

    static ContainerNode idNode( DataMaskingUnit unit )
    {
        // Searches only the direct children of the mapping's root container and returns the first
        // one named "_id". It returns null when there is no mapping or no such child.
        return unit.getMapping() == null ? null : unit.getMapping().container.getChildren().stream()
                .filter( node -> node.getMapping().getName().equals( "_id" ) )
                .findFirst().orElse( null );
    }

    /**
     * Sets the target; in place the _id field is unmasked and locked, else it is unlocked and gets
     * back the given technique, when one is given.
     */
    static void apply( DataMaskingUnit unit, Namespace target, ContainerNode id, MaskingMode idMode )
    {
        unit.setTarget( target );
        if ( id != null )
        {
            // This is read after setTarget, so it reflects the new target.
            boolean inPlace = unit.isSameNamespace();
            // When no mode is given and the target is not in place, the current mode is kept. Undo
            // supplies the recorded mode, which restores the technique that in place had cleared.
            if ( inPlace || idMode != null )
            {
                id.setMode( inPlace ? MaskingMode.NOT_MASKED : idMode );
            }
            id.getConfig().setReadOnly( inPlace );
        }
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( state -> {
            Object[] values = (Object[]) state;
            // values[3] is the mode saved before execute, so undoing a switch into in place brings
            // back the _id's technique.
            apply( unit(), (Namespace) values[0], (ContainerNode) values[2], (MaskingMode) values[3] );
        } );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( state -> {
            Object[] values = (Object[]) state;
            apply( unit(), (Namespace) values[1], (ContainerNode) values[2], null );
        } );
    }
}
