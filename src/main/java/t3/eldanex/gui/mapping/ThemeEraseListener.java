/*
 * Changes how the dataset tree draws its rows. It clears the hot flag so hovering draws nothing,
 * and for rows that are not selected it fills the cell with the panel background and clears the
 * background flag so that this fill is kept.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints tree rows in the theme's colours: no hover highlight, the theme's background.
 */
final class ThemeEraseListener implements Listener {
    final DatasetTreePanel panel;

    ThemeEraseListener(DatasetTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void handleEvent(Event event) {
        event.detail &= ~SWT.HOT;
        if ((event.detail & SWT.SELECTED) == 0) {
            event.gc.setBackground(panel.getBackground());
            event.gc.fillRectangle(event.x, event.y, event.width, event.height);
            event.detail &= ~SWT.BACKGROUND;
        }
    }
}
