package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A thin bar standing in for a collapsed panel, labelled with the panel's title, which may be
 * turned (e.g. -90 degrees for a vertical bar).
 */
public class CollapseBar extends Canvas {

    public CollapseBar(Composite parent, String title, float rotation) {
        super(parent, SWT.NONE);
        setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        addPaintListener(e -> {
            Point extent = e.gc.textExtent(title);
            Point size = getSize();
            Transform transform = new Transform(getDisplay());
            if (rotation == 0) {
                // Unturned text starts 4 pixels from the left and is centred vertically.
                transform.translate(4, (size.y - extent.y) / 2f);
            } else {
                // Turned text is centred across the bar. At -90 degrees it runs upward from 4 plus
                // its width, ending 4 pixels from the top.
                transform.translate((size.x - extent.y) / 2f, 4 + extent.x);
                transform.rotate(rotation);
            }
            e.gc.setTransform(transform);
            e.gc.drawText(title, 0, 0, true);
            // The GC is reset for any later painting. The transform is disposed because a new
            // native one is made on every paint.
            e.gc.setTransform(null);
            transform.dispose();
        });
    }
}
