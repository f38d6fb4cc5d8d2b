package t3.utils.script.parser.grammar;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A parsed script: its statements below one program node.
 */
public class ScriptParseResult {

    private final ParserRuleContext program;

    ScriptParseResult(ParserRuleContext program) {
        this.program = program;
    }

    public ParserRuleContext getProgram() {
        return program;
    }
}
