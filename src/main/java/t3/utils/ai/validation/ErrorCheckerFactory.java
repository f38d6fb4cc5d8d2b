/*
 * Builds an ErrorChecker for each DataTree; EMPTY ignores the tree and reports no errors.
 */
package t3.utils.ai.validation;

import java.util.ArrayList;

import t3.utils.dataset.DataTree;

@FunctionalInterface
public interface ErrorCheckerFactory {

    static ErrorCheckerFactory EMPTY = dataTree -> new ErrorChecker(new ArrayList<>());

    ErrorChecker get(DataTree dataTree);

}
