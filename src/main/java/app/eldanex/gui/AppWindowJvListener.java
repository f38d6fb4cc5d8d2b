/*
 * Forwards each menu selection to addDatabase() on the MainMenu owner's appWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowJvListener extends SelectionAdapter {
    final MainMenu owner;


    AppWindowJvListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        // appWindow is looked up on every click, not cached at construction.
        this.owner.appWindow.addDatabase();
    }
}
