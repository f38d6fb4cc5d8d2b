/*
 * Runs one validation pass over a DataTree per analyze call: a new ErrorGatherer walks the tree
 * using this analyzer's metadata cache, and the gathered errors are wrapped in an ErrorChecker.
 */
package t3.utils.ai.validation;

import com.mongodb.lang.Nullable;

import java.util.List;

import t3.utils.dataset.DataTree;
import t3.utils.dataset.DatasetCache;

public class ErrorAnalyzer {

    final DatasetCache metadata;

    /**
     * @param context optional metadata service used to check tables and columns
     */
    public ErrorAnalyzer(@Nullable DatasetCache context) {
        this.metadata = context;
    }

    public ErrorChecker analyze(DataTree dataTree) {
        ErrorGatherer gatherer = new ErrorGatherer(this, dataTree);
        List<ValidationError> errors = gatherer.gatherErrors();
        return new ErrorChecker(errors);
    }

}
