package app.utils.gui;

import t3.utils.gui.LayoutFactory;

import com.google.common.base.Strings;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import mongo.utils.Platform;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;

/**
 * A popup shell showing a styled text, optionally with a "Refresh" link. Clients should invoke
 * {@link #dispose} or {@link #close} when the popup is no longer needed.
 */
public class HoverPopup
{
    /**
     * Shell of the popup.
     */
    Shell shell;

    /**
     * The styled text widget serving as content display.
     */
    StyledText styledText;

    /**
     * Never null after construction; a null argument becomes empty.
     */
    private String prefix;

    /**
     * Link widget for triggering a refresh, or {@code null} when not shown.
     */
    Link refreshLink;

    /**
     * setText repositions the shell relative to this point.
     */
    private Point location = new Point(0, 0);

    private Runnable onRefresh;

    private Runnable onClose;

    /**
     * Starting at 0 lets the first refresh run immediately.
     */
    private long lastRefreshTime = 0;

    /**
     * Milliseconds. Calls at 1000, 1300 and 1600 ms run only at 1000 and 1600.
     */
    private static final long REFRESH_INTERVAL = 500L;

    /**
     * Creates a new popup at the given location.
     * 
     * @param location             Location of the popup (in display coordinates).
     * @param parent               Parent shell.
     * @param control              Control the popup belongs to; moving the cursor onto it does not close the popup.
     * @param onRefresh            Runnable called on a refresh; may be {@code null}.
     * @param onClose              Runnable called by {@link #close}; may be {@code null}.
     * @param showRefreshComposite Whether to show the "Refresh" link.
     * @param trackMouse           Whether the popup closes when the mouse leaves it.
     * @param prefix               Text shown in bold above the content; may be {@code null}.
     */
    public HoverPopup(final Point location, final Shell parent, final Control control, final Runnable onRefresh,
                      final Runnable onClose, final boolean showRefreshComposite, final boolean trackMouse,
                      final String prefix)
    {
        // The coordinates are copied, so the stored location is not shifted below.
        this.location.x = location.x;
        this.location.y = location.y;

        this.onRefresh = onRefresh;
        this.onClose = onClose;
        this.prefix = Strings.nullToEmpty(prefix);

        // This shifts the passed Point itself, not the stored copy. Only the initial shell
        // placement uses the shifted value.
        location.x += AsyncUtils.scaleX(10);

        shell = LayoutFactory.createPopupShell(parent, "", 150, 50, false, location, false);

        if (trackMouse)
        {
            // The shell and the text both need exit tracking, because entering the text counts as
            // leaving the shell.
            shell.addMouseTrackListener(new HoverPopupExitListener(this, control));
        }

        styledText = LayoutFactory.createStyledText(shell);
        styledText.setLineSpacing(3);
        // Dragging and double clicks are disabled so that clicks only reach
        // PopupTextMouseListener.
        styledText.setDragDetect(false);
        styledText.setDoubleClickEnabled(false);
        styledText.addMouseListener(new PopupTextMouseListener(this));
        if (trackMouse)
        {
            styledText.addMouseTrackListener(new PopupTextExitListener(this, control));
        }

        // refreshLink stays null when the link is not shown. Code that compares against it must
        // allow for that.
        if (showRefreshComposite)
        {
            refreshLink = new Link(shell, SWT.RIGHT);
            refreshLink.setText("<a>Refresh</a>");
            refreshLink.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            refreshLink.setLayoutData(
                GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 1).grab(false, false).build());
            refreshLink.addSelectionListener(new RefreshLinkSelectionListener(this));

            refreshLink.addMouseListener(new RefreshLinkMouseListener(this));
            refreshLink.addFocusListener(new RefreshLinkFocusListener(this));
        }
    }

    /**
     * Sets the given text data below the prefix, which is shown in bold.
     * 
     * @param text  Text to set.
     */
    public void setText(final String text)
    {
        if (AsyncUtils.isDisposed(styledText))
        {
            return;
        }

        // The newline is added only for a non-empty prefix. With prefix "Size" and text "12", the
        // content is "Size\n12" and characters 0 to 4 are bold.
        String header = prefix;
        if (!prefix.isEmpty())
        {
            header += "\n";
        }

        // Doing nothing on a disposed text also skips layout and repositioning.
        styledText.setText(header + text);

        StyleRange range = new StyleRange(0, header.length(), null, null, SWT.BOLD);
        styledText.setStyleRange(range);

        shell.layout(true, true);
        // On Linux a second pack runs later from the event queue. It is skipped if the shell has
        // been disposed by then.
        if (Platform.isLinux())
        {
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed())
                {
                    shell.pack();
                }
            });
        }
        shell.pack();

        // re-position the popup
        LayoutFactory.positionPopup(shell, location, AsyncUtils.scaleX(10), AsyncUtils.scaleX(10));
    }

    /**
     * Sets the popup visibility.
     * 
     * @param visible Whether the popup should be made visible.
     */
    public void setVisible(final boolean visible)
    {
        shell.setVisible(visible);
    }

    /**
     * @return Whether the popup is visible.
     */
    public boolean isShown()
    {
        return shell.isVisible();
    }

    /**
     * Disposes the popup shell, if it is not already disposed.
     */
    public void dispose()
    {
        if (!AsyncUtils.isDisposed(shell))
        {
            shell.dispose();
        }
    }

    /**
     * @return Whether the popup has been disposed.
     */
    public boolean isDisposed()
    {
        return AsyncUtils.isDisposed(shell);
    }

    /**
     * @return Whether the cursor is currently over the popup shell or its text.
     */
    public boolean isCursorInside()
    {
        final Control current = Display.getCurrent().getCursorControl();
        // The refresh link and the owning control count as outside here.
        return current == shell || current == styledText;
    }

    /**
     * Executes {@link #dispose} and then runs the {@link #onClose} runnable (if set).
     */
    public void close()
    {
        // The shell is disposed before onClose runs, so onClose already sees isDisposed as true.
        // Each call of close runs onClose again.
        dispose();

        if (onClose != null)
        {
            onClose.run();
        }
    }

    /**
     * Calls the {@code onRefresh} runnable, only if the time between current time and the last call
     * exceeds {@link #REFRESH_INTERVAL}.
     */
    final void triggerRefresh()
    {
        Date now = new Date();
        // Calls within 500 ms of the last accepted one are ignored. The time is recorded even when
        // onRefresh is null.
        if (now.getTime() - lastRefreshTime <= REFRESH_INTERVAL)
        {
            return;
        }

        lastRefreshTime = now.getTime();
        if (onRefresh != null)
        {
            onRefresh.run();
        }
    }

    /**
     * Sets the new location.
     * 
     * @param point The new location.
     */
    public void setLocation(final Point point)
    {
        // Keeps the given Point itself, so later changes to it affect where setText repositions
        // the popup.
        this.location = point;
        shell.setLocation(this.location);
    }

    /**
     * @return the size of this popup's base shell.
     */
    public Point getSize()
    {
        return shell.getSize();
    }
}
