package t3.utils.export.preview;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only view of the documents an import will write, one text block per document.
 */
public class PreviewGrid extends Composite {

    private final Text text;

    public PreviewGrid(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // All documents go into one read-only text widget that scrolls both ways.
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    }

    /** Shows the rows, each the text of one document. */
    public void setRows(List<String> rows) {
        // Rows are joined with the platform line separator, so an empty list shows empty text. A
        // row holding line breaks spans several lines.
        text.setText(String.join(System.lineSeparator(), rows));
    }
}
