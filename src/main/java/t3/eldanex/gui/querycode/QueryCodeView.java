/*
 * Shows a query result as read-only code in the language picked in a combo, and rewrites the text
 * only when the stale flag marks it as out of date. Callers build it in steps: setEditorLayoutData
 * must come before createEditor, which is the only place the layout data is read, and
 * createToolbar must come before any updateCode, which reads the combo.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.format.ShellFormatter;
import t3.utils.query.results.QueryResult;

/**
 * The Query Code tab of a SQL tab: the MongoDB query of the last run, as code in the language
 * chosen above it.
 */
public class QueryCodeView extends Composite {
    private Combo language;
    private Text editor;
    private Object editorLayoutData;
    private QueryResult query;
    /**
     * True until the code has been written for the current query and language. setQuery,
     * invalidate and a language change set it, and only an updateCode that writes to a live editor
     * clears it.
     */
    private boolean stale = true;

    public QueryCodeView(Composite parent, int style) {
        super(parent, style);
    }

    public void setEditorLayoutData(Object layoutData) {
        editorLayoutData = layoutData;
    }

    public void createToolbar() {
        language = new Combo(this, SWT.READ_ONLY);
        language.setItems(ShellFormatter.LANGUAGES);
        language.select(0);
        language.addListener(SWT.Selection, e -> {
            stale = true;
            updateCode();
        });
    }

    public void createEditor() {
        editor = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setLayoutData(editorLayoutData != null ? editorLayoutData : new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void setQuery(QueryResult query) {
        this.query = query;
        stale = true;
    }

    /** The code is written again at the next update. */
    public void invalidate() {
        stale = true;
    }

    public void updateCode() {
        if (stale && editor != null && !editor.isDisposed()) {
            editor.setText(query == null ? "" : query.toCode(language.getText()));
            stale = false;
        }
    }
}
