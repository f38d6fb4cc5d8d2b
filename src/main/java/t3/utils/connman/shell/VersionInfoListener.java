package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.LayoutFactory;

/** Listens for click on the 'info' item next to the version combo. */
class VersionInfoListener extends SelectionAdapter {

    /**
     * The parent panel.
     */
    final MongoShellPanel owner;

    /**
     * The boolean flag that represents whether the bundled supported.
     */
    final boolean bundledSupported;

    /** The info toolbar. */
    final ToolBar toolBar;

    /**
     * Instantiates a new Version info listener.
     *
     * @param owner            the owner
     * @param bundledSupported the bundled supported
     * @param toolBar the version toolbar
     */
    VersionInfoListener(MongoShellPanel owner, boolean bundledSupported, ToolBar toolBar) {
        this.owner = owner;
        this.bundledSupported = bundledSupported;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String msg;
        // The flag is captured when the panel is built, so the message does not change while the
        // panel is open.
        if (bundledSupported) {
            msg = "This setting defines what version of the mongo shell\nwill be used by Studio 3T.";
        } else {
            msg = "This option is only available in versions of Studio 3T with bundled mongo shell.";
        }
        // The popup is anchored to the version toolbar so it appears beside the combo.
        final Shell popup = LayoutFactory.showHelpPopup(this.owner.getShell(), msg, 200, 200, this.toolBar);
        popup.setVisible(true);
        popup.setFocus();
    }
}
