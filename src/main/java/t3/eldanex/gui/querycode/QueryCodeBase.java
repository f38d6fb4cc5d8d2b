package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.format.ShellFormatter;
import t3.utils.query.model.QueryPlan;

/** The Query Code tab: the current query written out in the language chosen above it. */
public abstract class QueryCodeBase extends Composite {

    private final Combo language;
    private Text editor;
    private QueryPlan plan;
    private Object editorLayoutData;

    /** The listener hears the language choice, so the owner can refresh the query first. */
    protected QueryCodeBase(Composite parent, int style, SelectionAdapter languageListener) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        language = new Combo(this, SWT.READ_ONLY);
        language.setItems(ShellFormatter.LANGUAGES);
        language.select(0);
        // The owner's listener is added first, so it runs before showPlan on a change.
        language.addSelectionListener(languageListener);
        // Runs after the owner's listener, so the code is written from whatever plan the owner has
        // just set.
        language.addListener(SWT.Selection, e -> showPlan());
    }

    /**
     * Kept for initEditor when the editor does not exist yet.
     */
    public void setEditorLayoutData(Object layoutData) {
        editorLayoutData = layoutData;
        if (editor != null) {
            editor.setLayoutData(layoutData);
        }
    }

    /** Builds the code view; done once the tab's layout is set. */
    public void initEditor() {
        editor = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setLayoutData(editorLayoutData != null ? editorLayoutData : new GridData(SWT.FILL, SWT.FILL, true, true));
        // Focus on the code view is passed on to the subclass.
        editor.addListener(SWT.FocusIn, e -> onResultsFocused());
    }

    public void setPlan(QueryPlan plan) {
        this.plan = plan;
        showPlan();
    }

    public void setEditable(boolean editable) {
        if (editor != null) {
            editor.setEditable(editable);
        }
    }

    private void showPlan() {
        // Nothing is drawn before initEditor or before the first plan; setPlan shows it later.
        if (editor != null && plan != null) {
            editor.setText(ShellFormatter.forLanguage(language.getText()).format(plan));
        }
    }

    /** The code view got the focus. */
    public abstract void onResultsFocused();
}
