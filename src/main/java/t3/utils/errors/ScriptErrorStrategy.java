/*
 * Collects syntax errors of an ANTLR parse over the given script text into a single ParseException
 * instead of passing them to the parser's error listeners. Each of the three report hooks first
 * checks whether the parser is already recovering from an error, then marks the error condition
 * and hands the offending token to record. Record keeps only the first message, and the caller
 * reads it through getError after parsing.
 */
package t3.utils.errors;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

import t3.utils.parsing.ParseException;

/**
 * Recovers from syntax errors like the default strategy, but keeps the first error instead of
 * reporting it to the console.
 */
public class ScriptErrorStrategy extends DefaultErrorStrategy {
    /**
     * Kept only to turn the end-of-input token into an offset equal to the text's length.
     */
    private final String script;
    private ParseException error;

    public ScriptErrorStrategy(String script) {
        this.script = script;
    }

    /** The first syntax error, or null. */
    public ParseException getError() {
        return error;
    }

    @Override
    public void reportError(Parser recognizer, RecognitionException e) {
        // While in recovery mode, errors that follow from the first one are dropped. Unlike the
        // inherited method, nothing goes to the error listeners.
        if (!inErrorRecoveryMode(recognizer)) {
            beginErrorCondition(recognizer);
            record(e.getOffendingToken(), "unexpected " + describe(e.getOffendingToken()));
        }
    }

    @Override
    protected void reportUnwantedToken(Parser recognizer) {
        if (!inErrorRecoveryMode(recognizer)) {
            beginErrorCondition(recognizer);
            record(recognizer.getCurrentToken(), "extraneous " + describe(recognizer.getCurrentToken()));
        }
    }

    @Override
    protected void reportMissingToken(Parser recognizer) {
        if (!inErrorRecoveryMode(recognizer)) {
            beginErrorCondition(recognizer);
            record(recognizer.getCurrentToken(), "missing " + getExpectedTokens(recognizer).toString(recognizer.getVocabulary())
                    + " at " + describe(recognizer.getCurrentToken()));
        }
    }

    private static String describe(Token token) {
        return token.getType() == Token.EOF ? "end of input" : "'" + token.getText() + "'";
    }

    /** Keeps the first error with its line and column, e.g. "Line 2:7: unexpected 'form'". */
    private void record(Token token, String message) {
        if (error == null) {
            int offset = token.getType() == Token.EOF ? script.length() : token.getStartIndex();
            error = new ParseException("Line " + token.getLine() + ":" + (token.getCharPositionInLine() + 1) + ": " + message, offset);
        }
    }
}
