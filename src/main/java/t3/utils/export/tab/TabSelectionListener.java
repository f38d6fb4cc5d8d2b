package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the toolbar of an export tab when another of its pages is selected.
 */
class TabSelectionListener extends SelectionAdapter {

    final ExportTab tab;

    TabSelectionListener(ExportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are not read, and every page selection refreshes the whole toolbar
        // state.
        tab.updateToolState();
    }
}
