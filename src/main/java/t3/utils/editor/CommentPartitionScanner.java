/*
 * Defines the rules that split editor text into three kinds of region: strings in double or single
 * quotes, line comments and block comments. Each region is tagged with its own content-type token.
 * Text that matches no rule stays in the default partition. CONTENT_TYPES lists exactly the three
 * types these rules produce, and EditorConfiguration registers colouring and content assist for
 * each of them.
 */
package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

public abstract class CommentPartitionScanner extends RuleBasedPartitionScanner {

	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";

	public static final String SHELL_PROMPT = "__shell_prompt";
	public static final String SHELL_REMARK = "__shell_remark";
	public static final String SHELL_OUTPUT = "__shell_output";

	public static final String[] CONTENT_TYPES = {
			MULTILINE_COMMENT,
			SINGLELINE_COMMENT,
			STRING_CLOSED
	};

	protected List createRules() {
		Token comment = new Token(MULTILINE_COMMENT);
		Token singleLine = new Token(SINGLELINE_COMMENT);
		Token token = new Token(STRING_CLOSED);

		List rules = new ArrayList();
		rules.add(new SingleLineRule("\"", "\"", token, '\\'));
		rules.add(new SingleLineRule("'", "'", token, '\\'));
		rules.add(new EndOfLineRule("//", singleLine));
		rules.add(new MultiLineRule("/*", "*/", comment, (char) 0, true));
		return rules;
	}
}
