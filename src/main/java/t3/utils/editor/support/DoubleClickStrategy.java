package t3.utils.editor.support;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A double click selects the whole name under the cursor, including dots and a leading $, so a
 * field path such as address.city or an operator such as $match is selected at once.
 */
public class DoubleClickStrategy implements ITextDoubleClickStrategy {

    @Override
    public void doubleClicked(ITextViewer viewer) {
        IDocument document = viewer.getDocument();
        // The caret offset where the click landed.
        int offset = viewer.getSelectedRange().x;
        try {
            int start = offset;
            // Scans left, then right, over name characters; inside address.city all twelve are
            // selected.
            while (start > 0 && isNamePart(document.getChar(start - 1))) {
                start--;
            }
            int end = offset;
            while (end < document.getLength() && isNamePart(document.getChar(end))) {
                end++;
            }
            // A click on a blank or a brace leaves the selection unchanged.
            if (end > start) {
                viewer.setSelectedRange(start, end - start);
            }
        } catch (BadLocationException e) {
            // the click lies outside the document: keep the selection
        }
    }

    private static boolean isNamePart(char c) {
        // Dots count, so a decimal such as 1.5 is also selected whole.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }
}
