package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search box showing a prompt while empty. Each change of its text is reported to the search
 * listeners, so views filter as the user types; Escape clears a filter.
 */
public class SearchTextField extends Composite {

    private final Text text;
    private final List<SearchListener> listeners = new ArrayList<>();

    public SearchTextField(Composite parent, String prompt, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // Always a single line, whatever style the caller passes.
        text = new Text(this, style | SWT.SINGLE);
        text.setMessage(prompt);
        // This fires for setText and clearFilter too, so listeners also hear changes made in code.
        text.addModifyListener(e -> listeners.forEach(SearchListener::searchChanged));
        text.addTraverseListener(this::onTraverse);
    }

    /** Escape with a filter present clears it and keeps the focus here. */
    public void onTraverse(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE && getFilterText().isPresent()) {
            clearFilter();
            // Escape is consumed so it does no further traversal, such as closing a dialog. With
            // no filter, Escape passes on.
            e.doit = false;
        }
    }

    public void addSearchListener(SearchListener listener) {
        listeners.add(listener);
    }

    /** The text, or empty when nothing is typed. */
    public Optional<String> getFilterText() {
        String value = text.getText();
        // Whitespace counts as text; only "" is empty.
        return value.isEmpty() ? Optional.empty() : Optional.of(value);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void clearFilter() {
        text.setText("");
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }

    @Override
    public void setToolTipText(String toolTip) {
        super.setToolTipText(toolTip);
        text.setToolTipText(toolTip);
    }
}
