package t3.eldanex.gui.mapping;

import t3.utils.ai.validation.ErrorChecker;
import t3.utils.ai.validation.ErrorCheckerFactory;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.DatasetContext;

/**
 * The input of the dataset tree: the mapping, how it is checked, and the context the tree is
 * narrowed to (null for the whole mapping).
 */
final class TreeInput {
    final DataTree query;
    final ErrorCheckerFactory displayMode;
    /**
     * Null for the whole mapping; it can be changed after the input is built.
     */
    DatasetContext context;

    TreeInput(DataTree query, ErrorCheckerFactory displayMode) {
        this.query = query;
        this.displayMode = displayMode;
    }

    /** The problems of the mapping as it is now. */
    ErrorChecker check() {
        // Checked again on every call, so the result follows later edits.
        return displayMode.get(query);
    }
}
