/*
 * Tests the HelpView editor: it splits SQL text into string, comment and code partitions,
 * auto-indents after an opening brace, and formats JSON-like text through the viewer's FORMAT
 * operation. Each test builds a fresh view on the shared shell, and the shell is disposed after
 * every test.
 */
package t3.utils.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.editor.view.HelpView;

class HelpViewTest {

    /**
     * JUnit 5 makes a new instance for each test method by default, so each test gets its own
     * shell, which dispose() releases afterwards.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void editorSplitsCommentsAndStringsFromCode() throws BadLocationException {
        HelpView view = new HelpView(shell, SWT.NONE, ExportFormatType.SQL, HelpView.LINE_NUMBERS);
        view.setText("select 'a' -- x\n/* note */ from t // end");
        IDocument document = view.getTextViewer().getDocument();
        // Offset 8 is the letter a inside 'a': "select " covers offsets 0 to 6 and the quote sits
        // at 7.
        assertEquals(CommentPartitionScanner.STRING_CLOSED, document.getPartition(8).getType());
        assertEquals(CommentPartitionScanner.MULTILINE_COMMENT, document.getPartition(18).getType());
        // Length minus 2 lands on the n of "end", inside the trailing // comment.
        assertEquals(CommentPartitionScanner.SINGLELINE_COMMENT, document.getPartition(document.getLength() - 2).getType());
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getPartition(1).getType());
    }

    @Test
    void enterAfterABraceOnAnIndentedLineIndentsOneLevelDeeper() {
        HelpView view = new HelpView(shell, SWT.NONE, ExportFormatType.JAVA_JSON, 0);
        view.setText("  {");
        view.getTextViewer().getTextWidget().setCaretOffset(3);
        view.getTextViewer().getTextWidget().insert("\n");
        // The new line keeps the two existing spaces and adds one four-space level, giving six
        // spaces after the newline.
        assertEquals("  {\n      ", view.getText());
    }

    @Test
    void formatCommandLaysOutJsonWithTheTabWidth() {
        HelpView view = new HelpView(shell, SWT.NONE, ExportFormatType.JAVA_JSON, 0);
        view.setText("{a:1, b:[1,'x, y'], c:{}}");
        view.getTextViewer().doOperation(ISourceViewer.FORMAT);
        // Each nesting level adds four spaces, the comma inside 'x, y' is not a split point, and
        // the empty object stays on one line as {}.
        assertEquals("{\n    a: 1,\n    b: [\n        1,\n        'x, y'\n    ],\n    c: {}\n}", view.getText());
    }
}
