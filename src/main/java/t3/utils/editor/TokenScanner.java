/*
 * Rule-based scanner with no rules, so every character it scans gets the default token carrying
 * the given text attribute.
 */
package t3.utils.editor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class TokenScanner extends BufferedRuleBasedScanner {

	final EditorConfiguration editor;

	public TokenScanner(EditorConfiguration editor, TextAttribute attribute) {
		super();
		this.editor = editor;
		
		setDefaultReturnToken(new Token(attribute));
	}
}
