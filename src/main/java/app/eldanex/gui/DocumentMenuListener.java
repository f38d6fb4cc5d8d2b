/*
 * Recomputes, whenever the Document menu opens, which document items may be used. Most items
 * follow flags of the active document view's state, while the two JSON items also need a
 * collection tab bound to the session.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Enables the Document menu's items for what the active document view allows. */
class DocumentMenuListener extends MenuAdapter {

    final MainMenu menu;
    final Menu submenu;
    final MenuItem removeDocument;
    final MenuItem removeField;
    final MenuItem editJson;
    final MenuItem viewJson;
    final MenuItem addField;
    final MenuItem renameField;
    final MenuItem editValue;

    DocumentMenuListener(MainMenu menu, Menu submenu, MenuItem removeDocument, MenuItem removeField, MenuItem editJson,
            MenuItem viewJson, MenuItem addField, MenuItem renameField, MenuItem editValue) {
        this.menu = menu;
        this.submenu = submenu;
        this.removeDocument = removeDocument;
        this.removeField = removeField;
        this.editJson = editJson;
        this.viewJson = viewJson;
        this.addField = addField;
        this.renameField = renameField;
        this.editValue = editValue;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // An inactive session counts as having no view, so every item below ends up disabled.
        DocsView view = menu.isSessionActive() ? menu.findActiveView() : null;
        DocsViewState state = view == null ? null : view.getState();
        // Example: a view exists but no tab is bound gives tab false, so both JSON items are off
        // while the field items still follow the state.
        boolean tab = view != null && menu.appWindow.findBinding(menu.session) != null;
        removeDocument.setEnabled(state != null && state.canDeleteDocument());
        removeField.setEnabled(state != null && state.canRemoveField());
        // Short-circuiting means isEditEnabled is only read when tab is true, which in turn needs
        // a view.
        editJson.setEnabled(tab && state.isEditEnabled());
        // Viewing JSON needs only a bound tab, so it stays on even when isEditEnabled is false.
        viewJson.setEnabled(tab);
        addField.setEnabled(state != null && state.canAddField());
        renameField.setEnabled(state != null && state.canRenameField());
        editValue.setEnabled(state != null && state.canEditValue());
    }
}
