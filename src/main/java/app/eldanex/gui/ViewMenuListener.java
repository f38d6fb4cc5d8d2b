/*
 * Menu listener that recomputes which View menu items are enabled and checked each time the menu
 * is shown, so they match the session at that moment rather than when the menu was built. It reads
 * its state through the MainMenu it holds: the application window, the session and the active
 * document view. The four document items come in through the constructor. The view mode, tab and
 * history items are fields of MainMenu.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import mongo.utils.DocsToolPanel;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewMode;

/**
 * Brings the View menu up to date when it opens: the toolbar item's label, the document items
 * and the view mode radio items of the active document view.
 */
class ViewMenuListener extends MenuAdapter {

    /**
     * Owner menu, read for the application window, the session and the view mode, tab and history
     * items it holds.
     */
    final MainMenu menu;
    final Menu submenu;
    final MenuItem toolbarItem;
    final MenuItem refreshDocument;
    final MenuItem stepIntoColumn;
    final MenuItem stepIntoCell;
    final MenuItem stepOut;

    ViewMenuListener(MainMenu menu, Menu submenu, MenuItem toolbarItem, MenuItem refreshDocument,
            MenuItem stepIntoColumn, MenuItem stepIntoCell, MenuItem stepOut) {
        this.menu = menu;
        this.submenu = submenu;
        this.toolbarItem = toolbarItem;
        this.refreshDocument = refreshDocument;
        this.stepIntoColumn = stepIntoColumn;
        this.stepIntoCell = stepIntoCell;
        this.stepOut = stepOut;
    }

    @Override
    public void menuShown(MenuEvent e) {
        toolbarItem.setText(menu.appWindow.isToolBarVisible() ? "Hide Global Toolbar" : "Show Global Toolbar");
        // Only an active session is asked for its document view. With no active session, or no
        // view found, every document item below is disabled.
        DocsView view = menu.isSessionActive() ? menu.findActiveView() : null;
        boolean docs = view != null;
        refreshDocument.setEnabled(docs);
        stepIntoColumn.setEnabled(docs);
        stepIntoCell.setEnabled(docs);
        stepOut.setEnabled(docs);
        // Refresh follows whether the session's active component is a DocsToolPanel, independent
        // of the document view found above.
        menu.refreshViewItem.setEnabled(menu.session.getActiveComponent() instanceof DocsToolPanel);
        menu.treeViewItem.setEnabled(docs);
        menu.tableViewItem.setEnabled(docs);
        menu.jsonViewItem.setEnabled(docs);
        // Radio selections change only while a view exists; without one they keep their last state
        // but are disabled.
        if (docs) {
            menu.treeViewItem.setSelection(view.getViewMode() == DocsViewMode.TREE);
            menu.tableViewItem.setSelection(view.getViewMode() == DocsViewMode.TABLE);
            menu.jsonViewItem.setSelection(view.getViewMode() == DocsViewMode.JSON);
        }
        // Tab navigation, closing and splitting all need the session to have a tab host.
        boolean tabs = menu.session.getTabItemHost() != null;
        menu.nextTabItem.setEnabled(tabs);
        menu.previousTabItem.setEnabled(tabs);
        menu.closeTabItem.setEnabled(tabs);
        menu.closeTabNoPromptItem.setEnabled(tabs);
        menu.splitHorizontallyItem.setEnabled(tabs);
        menu.splitVerticallyItem.setEnabled(tabs);
        // History is enabled when the application window finds any one of the four session
        // helpers.
        menu.historyManagerItem.setEnabled(menu.appWindow.findBinding(menu.session) != null
                || menu.appWindow.findFilterPanel(menu.session) != null || menu.appWindow.findQueryPanel(menu.session) != null
                || menu.appWindow.findMaskingHelper(menu.session) != null);
    }
}
