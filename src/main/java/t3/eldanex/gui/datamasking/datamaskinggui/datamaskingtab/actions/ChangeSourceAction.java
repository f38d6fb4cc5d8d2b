/*
 * Lets the user pick a collection on the tab's source connection, records the old source, old
 * mapping and new namespace in an undo history, then sets the new source and lets a schema
 * analysis rebuild the field tree asynchronously. execute and redo both go through apply, while
 * undo puts back the saved source and, when one was saved, the mapping. The composite must be a
 * DataMaskingUnitTab, since every method casts it.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnitTab;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.Namespace;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import app.utils.connman.Connection;
import t3.eldanex.gui.dialogs.CollectionSelectionDialog;
import t3.scheduler.TaskUtils;
import t3.utils.swt.AsyncUtils;

/**
 * Points the unit at another source collection of the source connection and analyses its fields
 * anew; undo gives back the old source with its masking.
 */
public class ChangeSourceAction implements UndoableAction
{
    /**
     * Made randomly when the class loads, so it differs between runs.
     */
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    /**
     * Each entry is an Object array holding the old source, the old mapping and the new source, in
     * that order.
     */
    private final UndoHistory history = new UndoHistory();

    private ChangeSourceAction( Composite composite )
    {
        this.composite = composite;
    }

    public static ChangeSourceAction of( Composite composite )
    {
        return new ChangeSourceAction( composite );
    }

    @Override
    public boolean execute()
    {
        DataMaskingUnitTab tab = (DataMaskingUnitTab) composite;
        Connection connection = tab.getTab().getSourceConnection();
        if ( connection == null )
        {
            // Without a source connection nothing is recorded, and false is returned.
            return false;
        }
        CollectionSelectionDialog dialog = new CollectionSelectionDialog( composite.getShell(), connection );
        // Cancelling, or confirming with no collection chosen, returns false before the history
        // changes.
        if ( dialog.open() != Window.OK || dialog.getSelectedCollections().isEmpty() )
        {
            return false;
        }
        // When several collections are chosen, only the first is used.
        CollectionSelectionDialog.Selection selected = dialog.getSelectedCollections().get( 0 );
        DataMaskingUnit unit = tab.getUnit();
        Namespace source = new Namespace( selected.getDatabaseName(), selected.getCollectionName() );
        // The snapshot is pushed before apply, so undo can restore the old source even if the
        // analysis never delivers.
        history.push( new Object[] { unit.getSource(), unit.getMapping(), source } );
        apply( source );
        return true;
    }

    /**
     * Sets the source and replaces the masking with a tree of the new source's fields.
     */
    private void apply( Namespace source )
    {
        DataMaskingUnitTab tab = (DataMaskingUnitTab) composite;
        DataMaskingUnit unit = tab.getUnit();
        // The source changes at once; the mapping keeps its old tree until the analysis result
        // arrives.
        unit.setSource( source );
        Connection connection = tab.getTab().getSourceConnection();
        if ( connection == null )
        {
            // With no connection the source is still changed, but the mapping is not rebuilt.
            return;
        }
        TaskUtils.analyzeSchema( composite, connection, source.getDatabase(), source.getCollection(),
                ( root, documents ) -> AsyncUtils.asyncExec( () -> {
                    // A result is dropped if the tab is disposed or the source has since moved to
                    // another object; the check is by identity, so after an undo restores the old
                    // source, a late result for this namespace is ignored.
                    if ( !composite.isDisposed() && unit.getSource() == source )
                    {
                        unit.setMapping( new FieldNode( root ) );
                        tab.loadSamples();
                    }
                } ) );
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( state -> {
            Object[] values = (Object[]) state;
            DataMaskingUnit unit = ((DataMaskingUnitTab) composite).getUnit();
            unit.setSource( (Namespace) values[0] );
            // A null saved mapping leaves the current one in place.
            if ( values[1] != null )
            {
                unit.setMapping( (FieldNode) values[1] );
            }
            ((DataMaskingUnitTab) composite).loadSamples();
        } );
    }

    @Override
    public void redo()
    {
        // Redo runs apply again with the saved new source, so the field tree is analysed afresh
        // rather than restored.
        history.redo().ifPresent( state -> apply( (Namespace) ((Object[]) state)[2] ) );
    }
}
