/*
 * Selection listener held by MainMenu that reaches the application through the menu's window and
 * calls showPanel(true) on it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowImPanelListener extends SelectionAdapter {
    final MainMenu owner;


    ShowImPanelListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getApp().showPanel(true);
    }
}
