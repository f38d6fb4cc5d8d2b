/*
 * Starts the main window's run once the features dialog shell this listener is attached to closes.
 */
package t3.eldanex.mongodb.app;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class MainShellListener extends ShellAdapter {
    @Override
    public void shellClosed(final ShellEvent e) {
        super.shellClosed(e);
        AppRunner.mainWindow.run();
    }
}
