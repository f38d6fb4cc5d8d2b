package t3.utils.autocomplete;

import java.util.HashSet;
import java.util.Set;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Vocabulary;

import com.vmware.antlr4c3.CodeCompletionCore;

/**
 * The ANTLR code completion core bound to a parser that has read a script.
 */
public class CompletionEngine extends CodeCompletionCore {
    private final Parser parser;

    /** Null rule or token sets are empty. */
    public CompletionEngine(Parser parser, Set<Integer> preferredRules, Set<Integer> ignoredTokens) {
        super(parser, preferredRules == null ? new HashSet<>() : preferredRules,
                ignoredTokens == null ? new HashSet<>() : ignoredTokens);
        this.parser = parser;
    }

    @Override
    public CandidateSet collectCandidates(int caretTokenIndex, ParserRuleContext context) {
        // Wraps the result so callers get a CandidateSet; caretTokenIndex is a token index, not a
        // character offset.
        return new CandidateSet(super.collectCandidates(caretTokenIndex, context));
    }

    /**
     * The token types in a CandidateSet are named through this vocabulary.
     */
    public Vocabulary getVocabulary() {
        return parser.getVocabulary();
    }

    public String[] getRuleNames() {
        return parser.getRuleNames();
    }

    /** Lets the parser go: it is reset and its input released. */
    public void reset() {
        parser.reset();
    }
}
