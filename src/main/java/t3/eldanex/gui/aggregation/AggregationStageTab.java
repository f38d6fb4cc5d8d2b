/*
 * Saved state for an aggregation stage tab, stored under the type name AggregationStageTab at
 * version 1. It is created either empty or from a saved map, which is passed to the superclass.
 * When asked for a persistable, it builds a StageEditor bound to this state and the given input.
 */
package t3.eldanex.gui.aggregation;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.PersistedState;

public class AggregationStageTab extends PersistedState {

    // Constants
    private static final String EDITOR_WEIGHT_KEY = "editorWeight";
    private static final String RESULTS_WEIGHT_KEY = "resultsWeight";
    private static final String INPUT_WEIGHT_KEY = "inputWeight";
    private static final String OUTPUT_WEIGHT_KEY = "outputWeight";
    private static final String EXPAND_STATE_KEY = "expandState";

    /**
     * Create a clean new tab
     */
    public AggregationStageTab() {
    }

    /**
     * Create from a state
     *
     * @param state the state
     */
    public AggregationStageTab(Map state) {
        // The superclass takes in the saved map, so this class keeps no fields of its own.
        super(state);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "AggregationStageTab";
    }

    public StageEditor createStageView(StateBag input) {
        return new StageEditor(this, input);
    }

    @Override
    public Persistable createPersistable(StateBag input) {
        // Delegates to createStageView, so both entry points return the same kind of StageEditor
        // for a given StateBag.
        return createStageView(input);
    }

}
