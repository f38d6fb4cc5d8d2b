package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Scrolls up. */
class ScrollUpListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new scroll up listener.
     *
     * @param menu the context
     */
    ScrollUpListener(final MainMenu menu) {
        this.context = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The host is passed as returned, even if null; 512 is the code passed for scrolling up.
        this.context.session.traverseTab(this.context.session.getTabItemHost(), 512);
    }

}
