package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Closes the popup when its text is clicked.
 */
class PopupTextMouseListener extends MouseAdapter
{
    final HoverPopup owner;

    PopupTextMouseListener(final HoverPopup owner)
    {
        this.owner = owner;
    }

    /**
     * A release of any mouse button on the text closes the popup.
     */
    @Override
    public void mouseUp(final MouseEvent e)
    {
        owner.close();
    }
}
