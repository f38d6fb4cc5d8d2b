package t3.utils.tabs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Keeps each tree row at least as tall as its text plus a small padding.
 */
class TreeMeasureListener implements Listener {

    @Override
    public void handleEvent(Event event) {
        // Only ever raises the height; the padding is shared with TableMeasureListener.
        event.height = Math.max(event.height, event.gc.getFontMetrics().getHeight() + TableMeasureListener.PADDING);
    }
}
