/*
 * Undoable reset of every unit of the current mapping to NOT_MASKED with a fresh MaskingConfig.
 * execute stores each unit's previous mode and configuration in an insertion-ordered map, pushes
 * the map to the action's UndoHistory and then resets. undo writes the stored pairs back, and redo
 * resets the same nodes again.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SettingsProvider;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UndoHistory;

/**
 * Takes the masking off every field of the unit.
 */
public class ResetAction implements UndoableAction
{
    public static final UUID ID = UUID.randomUUID();

    private final Composite composite;
    private final UndoHistory history = new UndoHistory();

    private ResetAction( Composite composite )
    {
        this.composite = composite;
    }

    public static ResetAction of( Composite composite )
    {
        return new ResetAction( composite );
    }

    @Override
    public boolean execute()
    {
        FieldNode mapping = ((SettingsProvider) composite).getSettings().getMapping();
        // With no mapping, or a mapping without units, there is nothing to reset, so false is
        // returned and no history entry is made.
        if ( mapping == null || mapping.getUnits().isEmpty() )
        {
            return false;
        }
        Map<ContainerNode, Object[]> before = new LinkedHashMap<>();
        // Each array holds the mode at position 0 and the config at position 1; undo casts them
        // back in that order.
        mapping.getUnits().forEach( node -> before.put( node, new Object[] { node.getMaskingMode(), node.getConfig() } ) );
        history.push( before );
        reset( before );
        return true;
    }

    private static void reset( Map<ContainerNode, Object[]> nodes )
    {
        // A new MaskingConfig per node keeps the reset units from sharing one configuration
        // object.
        nodes.keySet().forEach( node -> node.setMode( MaskingMode.NOT_MASKED ).setConfig( new MaskingConfig() ) );
    }

    @Override
    public void undo()
    {
        history.undo().ifPresent( before -> ((Map<ContainerNode, Object[]>) before)
                .forEach( ( node, state ) -> node.setMode( (MaskingMode) state[0] ).setConfig( (MaskingConfig) state[1] ) ) );
    }

    @Override
    public void redo()
    {
        history.redo().ifPresent( before -> reset( (Map<ContainerNode, Object[]>) before ) );
    }
}
