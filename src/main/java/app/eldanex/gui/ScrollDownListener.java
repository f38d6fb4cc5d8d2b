package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Scrolls down. */
class ScrollDownListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new scroll down listener.
     *
     * @param menu the context
     */
    ScrollDownListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The host is passed as returned, even if null; 256 is the code passed for scrolling down.
        this.context.session.traverseTab(this.context.session.getTabItemHost(), 256);
    }

}
