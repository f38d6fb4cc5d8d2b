/*
 * Actions are registered under a UUID and run through executeAction, either directly or through
 * handleAction, which maps OPEN to the edit action. Only actions whose execute returns true enter
 * the history and trigger the change listeners. Undo and redo take an action back out of that
 * history and notify the same listeners, while selection events go to a separate list.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ActionType;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.events.MaskingTabEvent;

/**
 * Runs the masking tree's actions by id, keeps the undo and redo history of the ones that changed
 * something, and tells its listeners after every change or selection.
 */
public class MaskingPresenter
{
    /**
     * One action per id; registering a second action under the same id replaces the first.
     */
    private final Map<UUID, UndoableAction> actions = new HashMap<>();
    private final UndoHistory history = new UndoHistory();
    private final List<Runnable> listeners = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();

    public void register( UndoableAction action, UUID id )
    {
        actions.put( id, action );
    }

    /**
     * Called after every edit, undo and redo.
     */
    public void addListener( Runnable listener )
    {
        listeners.add( listener );
    }

    public void addSelectionListener( Runnable listener )
    {
        selectionListeners.add( listener );
    }

    public void executeAction( UUID id )
    {
        UndoableAction action = actions.get( id );
        // An unknown id, or an execute that reports no change, leaves both the history and the
        // listeners untouched.
        if ( action != null && action.execute() )
        {
            history.push( action );
            fire();
        }
    }

    public boolean canUndo()
    {
        return history.canUndo();
    }

    public boolean canRedo()
    {
        return history.canRedo();
    }

    public void undo()
    {
        // When the history has nothing to undo the optional is empty, so no action runs and no
        // listener is called.
        history.undo().ifPresent( action -> {
            ((UndoableAction) action).undo();
            fire();
        } );
    }

    public void redo()
    {
        history.redo().ifPresent( action -> {
            ((UndoableAction) action).redo();
            fire();
        } );
    }

    public void handleEvent( MaskingTabEvent event )
    {
        // Only SELECTION reaches the selection listeners; any other event is ignored and never
        // fires the change listeners.
        if ( event == MaskingTabEvent.SELECTION )
        {
            selectionListeners.forEach( Runnable::run );
        }
    }

    public void handleAction( ActionType type )
    {
        // OPEN goes through executeAction, so the edit is recorded for undo only if it reports a
        // change.
        if ( type == ActionType.OPEN )
        {
            executeAction( EditMaskAction.ID );
        }
    }

    private void fire()
    {
        listeners.forEach( Runnable::run );
    }
}
