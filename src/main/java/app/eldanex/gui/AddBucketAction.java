/*
 * Menu selection listener that, on each selection, asks the main menu's application window to add
 * a bucket.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddBucketAction extends SelectionAdapter {
    final MainMenu window;
    AddBucketAction(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        window.appWindow.addBucket();
    }
}
