/*
 * Menu selection listener that forwards each selection, through the owning main menu, to the
 * application window's selection comparison.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareSelectionAction extends SelectionAdapter {
    final MainMenu window;
    CompareSelectionAction(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.compareSelection();
    }
}
