package t3.utils.ui.session;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.async.components.ActiveComponent;
import t3.utils.prefs.ExitPreferences;
import t3.utils.ui.layout.LayoutManager;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.tabs.TabItemHost;

/**
 * What the main menu acts on: the window's shell and the tab that is active in its tab area.
 */
public class Session {

    private final Shell shell;
    private final LayoutManager layout;

    public Session(Shell shell, LayoutManager layout) {
        this.shell = shell;
        this.layout = layout;
    }

    public Shell getShell() {
        return shell;
    }

    /** True while the window is open. */
    public boolean isActive() {
        // Disposal is checked first because isVisible on a disposed shell throws. A live but
        // hidden shell counts as inactive.
        return !shell.isDisposed() && shell.isVisible();
    }

    public TabItemHost getTabItemHost() {
        return layout.getActiveTabItem();
    }

    /** The content of the active tab, or null. */
    public ActiveComponent getActiveTab() {
        TabItemHost item = getTabItemHost();
        Control content = item == null ? null : item.getControl();
        // No active tab, or content that is not an ActiveComponent, gives null.
        return content instanceof ActiveComponent ? (ActiveComponent) content : null;
    }

    /** The active tab's content, or the component inside it that has the focus. */
    public ActiveComponent getActiveComponent() {
        ActiveComponent tab = getActiveTab();
        // Walks up from the focused control and stops at the tab. The nearest ActiveComponent on
        // the way wins; otherwise, or with no focus control, the tab is returned.
        for (Control c = shell.getDisplay().getFocusControl(); c != null && c != tab; c = c.getParent()) {
            if (c instanceof ActiveComponent) {
                return (ActiveComponent) c;
            }
        }
        return tab;
    }

    public TraversableControl getTraversableControl() {
        return layout.getActiveContainer();
    }

    /** Splits the tab area and moves the tab into the new half (SWT.HORIZONTAL: side by side). */
    public void traverseTab(TabItemHost tabItem, int orientation) {
        layout.split(tabItem, orientation);
    }

    /** Asks whether to exit; the answer can be remembered, and then the question is skipped. */
    public static boolean confirmExit() {
        // Must run on the UI thread, where Display.getCurrent() is not null.
        MessageDialogWithToggle d = MessageDialogWithToggle.openOkCancelConfirm(Display.getCurrent().getActiveShell(),
                "Exit", "Do you really want to exit?", "Do not ask again", false, null, null);
        boolean ok = d.getReturnCode() == MessageDialogWithToggle.OK;
        // The skip is stored only together with OK; cancelling with the box ticked still asks next
        // time.
        if (ok && d.getToggleState()) {
            ExitPreferences.getInstance().setExitConfirmationSkipped(true);
        }
        return ok;
    }
}
