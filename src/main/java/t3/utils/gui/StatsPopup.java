package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A small tool window with statistics text next to the mouse; it offers a reload link and tells
 * its owner when it closes.
 */
public class StatsPopup {

    private final Shell popup;
    private final Text text;

    /**
     * @param location  where the popup appears, in display coordinates
     * @param owner     the control the popup belongs to; it closes with it
     * @param reload    run by the reload link
     * @param onClose   run once when the popup closes
     * @param reloadable whether the reload link is shown
     * @param closeOnExit whether leaving the popup with the mouse closes it
     * @param title     optional first line, may be null
     */
    public StatsPopup(Point location, Shell parent, Control owner, Runnable reload, Runnable onClose,
            boolean reloadable, boolean closeOnExit, String title) {
        // TOOL and ON_TOP keep the popup a small window that stays above its parent.
        popup = new Shell(parent, SWT.TOOL | SWT.ON_TOP);
        popup.setLayout(new GridLayout(1, false));
        if (title != null) {
            popup.setText(title);
        }
        text = new Text(popup, SWT.MULTI | SWT.READ_ONLY);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (reloadable) {
            Link link = new Link(popup, SWT.NONE);
            link.setText("<a>Reload</a>");
            link.addListener(SWT.Selection, e -> reload.run());
        }
        if (closeOnExit) {
            popup.addListener(SWT.MouseExit, e -> close());
        }
        // A shell is disposed once, so onClose runs once, whether the popup went through close,
        // through its owner or through the window system.
        popup.addDisposeListener(e -> onClose.run());
        // Ties the popup's life to the owner; close checks isDisposed, so nothing happens when the
        // popup is already gone.
        owner.addDisposeListener(e -> close());
        // Placed 16 pixels right of and below the given point.
        popup.setLocation(location.x + 16, location.y + 16);
    }

    public void setText(String value) {
        text.setText(value);
        // Repacks so the window fits the new text.
        popup.pack();
    }

    public void setVisible(boolean visible) {
        // Packed before showing so the size matches the current content.
        popup.pack();
        popup.setVisible(visible);
    }

    public void close() {
        if (!popup.isDisposed()) {
            popup.dispose();
        }
    }

    public boolean isDisposed() {
        return popup.isDisposed();
    }
}
