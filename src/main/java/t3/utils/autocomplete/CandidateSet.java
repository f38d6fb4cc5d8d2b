package t3.utils.autocomplete;

import com.vmware.antlr4c3.CodeCompletionCore.CandidatesCollection;

/**
 * The tokens and preferred rules the parser accepts at a position: token type (or rule index) to
 * the tokens that follow it.
 */
public class CandidateSet extends CandidatesCollection {

    CandidateSet(CandidatesCollection found) {
        // The maps of the found collection are shared, not copied.
        tokens = found.tokens;
        rules = found.rules;
        rulePositions = found.rulePositions;
    }
}
