/*
 * Lets the user retarget a masking unit through a text dialog, then records the change so it can
 * be undone and redone. The entered text is split at its first dot into database and collection.
 * Choosing the source collection as the target first asks for the in-place overwrite confirmation.
 * InPlaceAction's shared helpers make the actual update, including locking or unlocking the _id
 * field. Each instance keeps its own undo history of snapshot arrays.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.Namespace;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SettingsProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.task.MaskingDialogs;

/**
 * Asks for the unit's target as "database.collection".
 */
public class ChangeTargetAction implements UndoableAction
{
    /**
     * A new random value each time the class loads, so it identifies the action only within one
     * run.
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    private ChangeTargetAction( Composite composite )
    {
        this.composite = composite;
    }

    public static ChangeTargetAction of( Composite composite )
    {
        return new ChangeTargetAction( composite );
    }

    /**
     * Requires the composite to implement SettingsProvider, or the cast fails. The unit is looked
     * up on every call rather than cached.
     */
    private DataMaskingUnit unit()
    {
        return ((SettingsProvider) composite).getSettings();
    }

    @Override
    public boolean execute()
    {
        Namespace old = unit().getTarget();
        // The validator accepts text whose first dot is neither the first nor the last character.
        // "db.coll" passes, while ".coll" and "db." are rejected, so both parts are non-empty.
        InputDialog dialog = new InputDialog( composite.getShell(), "Change Target", "Target collection (database.collection):",
                old.getDatabase() + "." + old.getCollection(),
                text -> text.indexOf( '.' ) > 0 && text.indexOf( '.' ) < text.length() - 1 ? null
                        : "Enter the database and the collection separated by a dot" );
        if ( dialog.open() != Window.OK )
        {
            return false;
        }
        String value = dialog.getValue();
        // Only the first dot splits the text, so "a.b.c" gives database "a" and collection "b.c".
        int dot = value.indexOf( '.' );
        Namespace target = new Namespace( value.substring( 0, dot ), value.substring( dot + 1 ) );
        // The source as the target masks in place, with its warning and the _id field's lock
        Namespace source = unit().getSource();
        // The confirmation is asked only when moving into in place; retyping the source while
        // already in place asks nothing.
        boolean toInPlace = !unit().isSameNamespace() && target.getDatabase().equals( source.getDatabase() )
                && target.getCollection().equals( source.getCollection() );
        if ( toInPlace && !MaskingDialogs.confirmInPlaceOverwrite( composite.getShell() ) )
        {
            return false;
        }
        ContainerNode id = InPlaceAction.idNode( unit() );
        // The snapshot holds the previous target, the new target, the _id node and that node's
        // mode before the change. It is pushed only after a cancelled dialog or declined warning
        // has already returned.
        history.push( new Object[] { old, target, id, id == null ? null : id.getMaskingMode() } );
        InPlaceAction.apply( unit(), target, id, null );
        return true;
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( state -> {
            Object[] values = (Object[]) state;
            InPlaceAction.apply( unit(), (Namespace) values[0], (ContainerNode) values[2], (MaskingMode) values[3] );
        } );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( state -> {
            Object[] values = (Object[]) state;
            // Redo passes no mode, so for a target other than the source the _id keeps its current
            // mode and is only unlocked.
            InPlaceAction.apply( unit(), (Namespace) values[1], (ContainerNode) values[2], null );
        } );
    }
}
