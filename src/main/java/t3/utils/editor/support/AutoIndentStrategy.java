package t3.utils.editor.support;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;

/**
 * A new line keeps the indentation of the line before it, one level deeper after an opening brace
 * or bracket.
 */
public class AutoIndentStrategy extends DefaultIndentLineAutoEditStrategy {

    private final int tabWidth;

    public AutoIndentStrategy(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    @Override
    public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
        // Read before the parent appends the line's indentation to the line delimiter.
        boolean newLine = command.length == 0 && command.text != null
                && TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text) != -1;
        super.customizeDocumentCommand(document, command);
        try {
            if (newLine && command.offset > 0) {
                char before = document.getChar(command.offset - 1);
                if (before == '{' || before == '[') {
                    command.text += " ".repeat(tabWidth);
                }
            }
        } catch (BadLocationException e) {
            // the offset lies outside the document: no extra indentation
        }
    }
}
