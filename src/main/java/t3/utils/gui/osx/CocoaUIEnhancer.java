package t3.utils.gui.osx;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Hooks Quit, Preferences and About of the macOS application menu to the program's actions. */
public class CocoaUIEnhancer {

    private final String appName;

    public CocoaUIEnhancer(String appName) {
        this.appName = appName;
    }

    /**
     * Quit runs the listener (which may veto it through event.doit); Preferences and About run the
     * actions. Displays without an application menu are left as they are.
     */
    public void hookApplicationMenu(Display display, Listener quitListener, IAction aboutAction, IAction preferencesAction) {
        Display.setAppName(appName);
        Menu systemMenu = display.getSystemMenu();
        // getSystemMenu returns null where there is no application menu, so nothing is hooked on
        // such displays.
        if (systemMenu == null) {
            return;
        }
        for (MenuItem item : systemMenu.getItems()) {
            switch (item.getID()) {
                case SWT.ID_QUIT:
                    // Quit is hooked through the display's Close event rather than the item. The
                    // listener receives that event and can veto it through doit.
                    display.addListener(SWT.Close, quitListener);
                    break;
                case SWT.ID_PREFERENCES:
                    item.addListener(SWT.Selection, e -> preferencesAction.run());
                    break;
                case SWT.ID_ABOUT:
                    item.addListener(SWT.Selection, e -> aboutAction.run());
                    break;
                default:
                    break;
            }
        }
    }
}
