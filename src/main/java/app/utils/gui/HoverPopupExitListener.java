/*
 * Closes the owning popup when the cursor leaves it, unless the cursor is now on the related
 * control, the popup's text or its refresh link.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Mouse track listener closing the popup when the cursor leaves it.
 */
class HoverPopupExitListener extends MouseTrackAdapter
{
    final Control control;

    final HoverPopup owner;

    /**
     * Creates the mouse track adapter.
     */
    HoverPopupExitListener(final HoverPopup owner, final Control control)
    {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public void mouseExit(final MouseEvent e)
    {
        final Control current = Display.getCurrent().getCursorControl();
        if (current != control && current != owner.styledText && current != owner.refreshLink)
        {
            // The close is queued with asyncExec, so it runs on the UI thread after this
            // mouse-exit event has been handled rather than during it.
            Display.getCurrent().asyncExec(() -> owner.close());
        }
    }
}
