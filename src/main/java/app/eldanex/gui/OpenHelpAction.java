package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/** Activates shell, shows help dialog. */
class OpenHelpAction extends Action {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates the action that opens the help dialog.
     *
     * @param main the context
     */
    OpenHelpAction(final MainMenu main) {
        this.context = main;
    }

    /**
     * Unlike OpenAboutAction, the dialog is opened through the application window, which is handed
     * the activated shell.
     */
    @Override
    public void run() {
        // The shell is activated before the help dialog opens on it.
        Shell shell = this.context.appWindow.getShell();
        shell.setActive();
        this.context.appWindow.openHelpDialog(shell);
    }

}
