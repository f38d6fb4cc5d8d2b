package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Closes the popup when the cursor leaves its text for anywhere but the popup shell, the refresh
 * link or the owning control.
 */
class PopupTextExitListener extends MouseTrackAdapter
{
    final Control control;

    final HoverPopup owner;

    PopupTextExitListener(final HoverPopup owner, final Control control)
    {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void mouseExit(final MouseEvent e)
    {
        // The cursor's position after leaving the text; moving onto the owning control, the shell
        // or the refresh link keeps the popup open.
        final Control current = Display.getCurrent().getCursorControl();
        if (current != control && current != owner.shell && current != owner.refreshLink)
        {
            // The popup closes after this event has finished dispatching, not while it is still
            // being handled.
            Display.getCurrent().asyncExec(() -> owner.close());
        }
    }
}
