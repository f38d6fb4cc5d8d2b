package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the run and explain buttons in step with whether text is selected.
 */
final class EditorSelectionListener extends SelectionAdapter {
    private final SqlTab tab;

    EditorSelectionListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs on each selection change, so the run buttons match the current selection.
        tab.updateRunButtons();
    }
}
