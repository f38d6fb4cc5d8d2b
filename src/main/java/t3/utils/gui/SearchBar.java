/*
 * A search row: a text field, case and whole-word toggles that can be hidden, optional previous
 * and next buttons, and a status label. Each edit of the field and each toggle click runs
 * runSearch, which asks the target for a match count and refreshes the label. Enter steps to the
 * next match when the target supports it, then reports the submission. Keys the target refuses are
 * cancelled. The fields matches, searching and emptyResult are shared by runSearch, setSearchState
 * and updateStatus, and together they decide the label text.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A search field with optional case and whole-word toggles and match navigation; it reports to
 * a {@link SearchTarget} as the text changes.
 */
public class SearchBar extends Composite {

    private final SearchTarget target;
    private final boolean filterMode;
    private final Text field;
    private final Button caseButton;
    private final Button wordButton;
    private final Label status;
    private int matches;
    private boolean searching;
    private boolean emptyResult;

    /**
     * @param caseToggle show a case-sensitive toggle
     * @param wordToggle show a whole-word toggle
     * @param navigation show previous/next buttons
     * @param filterMode the target filters its content by the text
     */
    public SearchBar(Composite parent, int style, SearchTarget target, boolean caseToggle, boolean wordToggle,
                     boolean navigation, boolean filterMode) {
        super(parent, style);
        this.target = target;
        this.filterMode = filterMode;
        // Six columns leave room for the field, both toggles, both navigation buttons and the
        // status label in one row.
        GridLayout layout = new GridLayout(6, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        field = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        field.setMessage("Search");
        caseButton = toggle("Aa", "Match case", caseToggle);
        wordButton = toggle("W", "Whole words", wordToggle);
        if (navigation) {
            button("<", "Previous match").addListener(SWT.Selection, e -> target.showPreviousMatch());
            button(">", "Next match").addListener(SWT.Selection, e -> target.showNextMatch());
        }
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        field.addModifyListener(e -> runSearch());
        // DefaultSelection is how a single-line Text reports Enter.
        field.addListener(SWT.DefaultSelection, e -> {
            if (target.supportsMatchNavigation()) {
                target.showNextMatch();
            }
            target.onSearchSubmitted();
        });
        field.addListener(SWT.KeyDown, e -> {
            // Setting doit to false stops the key from reaching the field, so the target can veto
            // typing.
            if (!target.acceptsKey(e.keyCode)) {
                e.doit = false;
            }
        });
    }

    private Button toggle(String text, String tip, boolean visible) {
        Button button = new Button(this, SWT.TOGGLE);
        button.setText(text);
        button.setToolTipText(tip);
        GridData data = new GridData();
        // A hidden toggle is left out of the grid so it leaves no gap. runSearch still reads its
        // selection, which the user cannot change while it is hidden.
        data.exclude = !visible;
        button.setVisible(visible);
        button.setLayoutData(data);
        button.addListener(SWT.Selection, e -> runSearch());
        return button;
    }

    private Button button(String text, String tip) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.setToolTipText(tip);
        return button;
    }

    private void runSearch() {
        String query = field.getText();
        // An empty query skips the target and counts as 0 matches.
        matches = query.isEmpty() ? 0 : target.search(query, caseButton.getSelection(), wordButton.getSelection());
        if (filterMode) {
            // In filter mode the target is told on every run, including when the text is emptied,
            // so clearing the field lifts the filter.
            target.onFilterChanged(false);
        }
        // "No results" only applies when text is present; for example, "abc" with 0 matches sets
        // the flag, while "" with 0 leaves the label blank.
        emptyResult = !query.isEmpty() && matches == 0;
        updateStatus();
    }

    /**
     * Only the flags are stored here. The label changes after the next updateStatus, and the next
     * runSearch recomputes emptyResult.
     */
    public void setSearchState(boolean showProgress, boolean isEmptyResult) {
        this.searching = showProgress;
        this.emptyResult = isEmptyResult;
    }

    /** Shows "Searching...", "No results" or the match count next to the field. */
    public void updateStatus() {
        // The status can be updated from callbacks that arrive after the bar is disposed, when the
        // label no longer exists.
        if (isDisposed()) {
            return;
        }
        // The searching flag wins over emptyResult, which wins over the count; 1 gives "1 match"
        // and 3 gives "3 matches".
        status.setText(searching ? "Searching..." : emptyResult ? "No results"
                : field.getText().isEmpty() ? "" : matches + (matches == 1 ? " match" : " matches"));
        // Re-lays the row because the label's width changes with its text.
        layout(true);
    }

    public String getSearchText() {
        return field.getText();
    }

    public String getText() {
        return field.getText();
    }

    public Text getTextWidget() {
        return field;
    }

    /** True in filter mode while some text is entered. */
    public boolean isFilterActive() {
        return filterMode && !field.getText().isEmpty();
    }

    public void focusSearchField() {
        field.setFocus();
        field.selectAll();
    }

    @Override
    public boolean setFocus() {
        // Setting the field text fires the modify listener, so a pre-filled selection is searched
        // at once.
        String selected = target.getSelectedText();
        if (selected != null && !selected.isEmpty()) {
            field.setText(selected);
        }
        focusSearchField();
        return true;
    }

    public boolean hasSearchFocus() {
        return field.isFocusControl();
    }
}
