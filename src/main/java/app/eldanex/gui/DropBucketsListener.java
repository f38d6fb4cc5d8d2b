package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Drops buckets. */
class DropBucketsListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates the listener that drops the selected GridFS buckets.
     *
     * @param menu the context
     */
    DropBucketsListener(final MainMenu menu) {
        this.context = menu;
    }

    /**
     * The main window picks the buckets to drop; this listener passes nothing from the event.
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        // This runs without any confirmation or active-view check.
        this.context.appWindow.dropBuckets();
    }

}
