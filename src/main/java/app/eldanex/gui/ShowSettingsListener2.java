package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Drops buckets. */
class ShowSettingsListener2 extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new show settings listener2.
     *
     * @param menu the context
     */
    ShowSettingsListener2(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This runs without any confirmation or active-view check.
        this.context.appWindow.dropBuckets();
    }

}
