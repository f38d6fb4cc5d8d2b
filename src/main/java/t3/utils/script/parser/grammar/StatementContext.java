package t3.utils.script.parser.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * One statement of a shell script, {@code db.coll.method(args).method(args)...}: its collection
 * and its method calls with their raw argument texts, or the syntax error that stopped it.
 */
public class StatementContext extends ParserRuleContext {

    /** One call of the chain: method name and argument texts. */
    public static final class Call {
        public final String method;
        public final List<String> arguments;

        Call(String method, List<String> arguments) {
            this.method = method;
            this.arguments = arguments;
        }
    }

    private final String text;
    private final String collection;
    private final List<Call> calls;
    private final String error;

    StatementContext(String text, String collection, List<Call> calls, String error) {
        this.text = text;
        this.collection = collection;
        this.calls = calls;
        this.error = error;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getCollection() {
        return collection;
    }

    public List<Call> getCalls() {
        return calls;
    }

    public String getError() {
        return error;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof ScriptParseListener) {
            ((ScriptParseListener) listener).visitStatement(this);
        }
    }
}
