/*
 * Draws a 270 degree arc that a display timer turns every 80 milliseconds while running; the
 * widget is hidden while stopped. start and stop touch the widget, so they must run on the UI
 * thread.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A busy spinner: an arc that turns while started, drawn in the widget's foreground colour.
 */
public class AnimatedImage extends Canvas {

    private static final int FRAME_MILLIS = 80;

    private final AnimationType type;
    private int angle;
    private boolean running;

    AnimatedImage(Composite parent, int style, AnimationType type) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        this.type = type;
        setVisible(false);
        addPaintListener(e -> {
            e.gc.setAntialias(SWT.ON);
            // The stroke is an eighth of the size, at least 2 pixels, e.g. size 32 gives 4.
            e.gc.setLineWidth(Math.max(2, type.size / 8));
            e.gc.setForeground(getForeground());
            // The inset keeps the thick stroke inside the widget's bounds.
            int inset = type.size / 8;
            e.gc.drawArc(inset, inset, type.size - 2 * inset, type.size - 2 * inset, angle, 270);
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Always the size of the animation type, whatever the hints.
        return new Point(type.size, type.size);
    }

    public void start() {
        // Ignoring a second start keeps a single timer chain.
        if (running || isDisposed()) {
            return;
        }
        running = true;
        setVisible(true);
        tick();
    }

    private void tick() {
        if (!running || isDisposed()) {
            return;
        }
        // Turns 30 degrees clockwise per frame: 0, -30, ..., -330, then (-360 % 360) is 0 again.
        angle = (angle - 30) % 360;
        redraw();
        getDisplay().timerExec(FRAME_MILLIS, this::tick);
    }

    public void stop() {
        // Only clears the flag; the next pending tick sees it and ends the timer chain.
        running = false;
        if (!isDisposed()) {
            setVisible(false);
        }
    }
}
