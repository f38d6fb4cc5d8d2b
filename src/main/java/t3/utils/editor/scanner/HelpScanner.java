/*
 * Token scanner for the editor's code text. The constructor builds three rules that are tried in
 * order at each position: $-prefixed operator names, plain words of which only the listed SQL
 * keywords are coloured, and numbers. Colours come from the theme, with system colours as
 * fallback.
 */
package t3.utils.editor.scanner;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Colours the code outside comments and strings: query operators ($match...), SQL keywords and
 * numbers.
 */
public class HelpScanner extends RuleBasedScanner {

    /**
     * Listed in lower case; the word rule below is built with case ignored, so SELECT and Select
     * match too.
     */
    private static final String[] KEYWORDS = { "select", "from", "where", "and", "or", "not", "in", "like",
            "order", "group", "by", "having", "limit", "offset", "as", "join", "on", "insert", "into", "values",
            "update", "set", "delete", "null", "true", "false", "asc", "desc", "distinct", "is", "between" };

    public HelpScanner() {
        Display display = Display.getDefault();
        IToken keyword = new Token(new TextAttribute(
                Theme.getColor("editor.keyword", display.getSystemColor(SWT.COLOR_DARK_BLUE)), null, SWT.BOLD));
        IToken number = new Token(new TextAttribute(
                Theme.getColor("editor.number", display.getSystemColor(SWT.COLOR_DARK_MAGENTA))));
        // Any name that starts with $ takes the keyword token, because it is this rule's default
        // token; for example, $match and $group are both coloured.
        WordRule operators = new WordRule(new NameDetector('$'), keyword);
        // Words that are not in the list give Token.UNDEFINED, so the rule does not colour them.
        WordRule words = new WordRule(new NameDetector('_'), Token.UNDEFINED, true);
        for (String word : KEYWORDS) {
            words.addWord(word, keyword);
        }
        setRules(new IRule[] { operators, words, new NumberRule(number) });
    }

    /** Names of letters, digits and underscores, which may also start with the given character. */
    private static final class NameDetector implements IWordDetector {

        private final char start;

        NameDetector(char start) {
            this.start = start;
        }

        @Override
        public boolean isWordStart(char c) {
            // The '$' detector accepts only $ as a first character; the other accepts any letter
            // or its own start character, e.g. '_' for _id.
            return start == '$' ? c == '$' : Character.isLetter(c) || c == start;
        }

        @Override
        public boolean isWordPart(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }
    }
}
