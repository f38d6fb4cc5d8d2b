/*
 * Opens the masking dialog for the selected field when it exists, is not the root and its config
 * is not read-only, and on OK applies the chosen mode and settings to that node. Snapshots of the
 * node from before and after the change are pushed together as a pair, so undo restores the first
 * and redo the second. The composite must implement ModelProvider.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MessageLog;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.MaskingDialog;

/**
 * Edits the masking technique and its settings of the selected field in the masking dialog.
 */
public class EditMaskAction implements UndoableAction
{
    public static final UUID ID = UUID.randomUUID();

    /**
     * A field's technique and settings at one moment.
     */
    private static final class State
    {
        final ContainerNode node;
        final MaskingMode mode;
        final MaskingConfig config;

        State( ContainerNode node )
        {
            this.node = node;
            this.mode = node.getMaskingMode();
            // The config is copied so later edits to the node's live config do not change this
            // snapshot.
            this.config = node.getConfig().copy();
        }

        void restore()
        {
            // Copies again, so repeated undo and redo never give the node the snapshot's own
            // config object.
            node.setMode( mode ).setConfig( config.copy() );
        }
    }

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();
    /**
     * True only while the dialog is open.
     */
    private boolean editing;

    private EditMaskAction( Composite composite )
    {
        this.composite = composite;
    }

    public static EditMaskAction of( Composite composite )
    {
        return new EditMaskAction( composite );
    }

    @Override
    public boolean execute()
    {
        ContainerNode node = ((ModelProvider) composite).getModel().getSelectedNode();
        // Enter on the tree fires the Edit Mask shortcut and also the tree's default selection (the
        // double-click); a request made while the dialog is open is dropped.
        if ( node == null || node.isRoot() || node.getConfig().isReadOnly() || editing )
        {
            return false;
        }
        MaskingDialog dialog = new MaskingDialog( composite.getShell(), node, true, node.getConfig() );
        editing = true;
        int result;
        try
        {
            result = dialog.open();
        }
        finally
        {
            // Cleared in finally, so an exception from the dialog does not block every later edit.
            editing = false;
        }
        if ( result != Window.OK )
        {
            return false;
        }
        // Taken after the dialog closes but before its values are applied, so it holds the field
        // as it was.
        State before = new State( node );
        node.setMode( dialog.getMode() ).setConfig( dialog.getConfig() );
        // Pushed only after an accepted edit; a cancelled dialog leaves the history untouched.
        history.push( new State[] { before, new State( node ) } );
        // Logs the new mode's description against the field's mapping name.
        MessageLog.log( LogMessage.withFieldId( "Edit masking: " + dialog.getMode().getDescription(), node.getMapping().getName() ) );
        return true;
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( states -> ((State[]) states)[0].restore() );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( states -> ((State[]) states)[1].restore() );
    }
}
