package t3.utils.script.parser.grammar;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Walks the statements of a parsed script; statements with a syntax error are collected as errors
 * instead of being handed on.
 */
public abstract class ScriptParseListener implements ParseTreeListener {

    private final List<String> errors = new ArrayList<>();

    /** A statement without syntax errors. */
    protected abstract void enterStatement(StatementContext statement);

    final void visitStatement(StatementContext statement) {
        if (statement.getError() != null) {
            errors.add(statement.getError());
        } else {
            enterStatement(statement);
        }
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        // statements are rule nodes; a script tree has no terminals
    }

    @Override
    public void visitErrorNode(ErrorNode node) {
        errors.add(node.getText());
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
        // the statements report themselves through enterRule
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
        // nothing to close
    }
}
