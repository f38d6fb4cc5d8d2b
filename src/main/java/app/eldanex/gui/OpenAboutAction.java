/*
 * JFace action that activates the main window's shell and then opens the about dialog over it,
 * passing null as the second argument.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.preferences.AboutDialog;

class OpenAboutAction extends Action {
    final MainMenu owner;


    OpenAboutAction(MainMenu owner) {
        this.owner = owner;
    }

    public void run() {
        Shell shell = this.owner.appWindow.getShell();
        shell.setActive();
        AboutDialog.open(shell, null);
    }
}
