package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.LayoutFactory;

/** Listens for click on the 'info' item next to the bundled shell option */
class BundledInfoListener extends SelectionAdapter {

    /**
     * The parent panel.
     */
    final MongoShellPanel owner;

    /** The info toolbar. */
    final ToolBar toolBar;

    /**
     * Instantiates a new Bundled info listener.
     *
     * @param owner   the owner
     * @param toolBar the info toolbar
     */
    BundledInfoListener(MongoShellPanel owner, ToolBar toolBar) {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final String msg = "This option is only available in versions of Studio 3T with bundled mongo shells.";
        // The popup is anchored to the info toolbar; 200, 200 are passed through to showHelpPopup
        // as given.
        final Shell popup = LayoutFactory.showHelpPopup(this.owner.getShell(), msg, 200, 200, this.toolBar);
        popup.setVisible(true);
        popup.setFocus();
    }
}
