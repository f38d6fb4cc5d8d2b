/*
 * Recomputes, each time the Edit menu opens, which copy and paste items are enabled. The flags
 * come from the state of the active document view. Copy Value As Text is also allowed when a
 * documents editor is found for the session, and preferences is switched on whenever it is
 * present.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewState;

/** Enables the Edit menu's copy and paste items for what the active document view allows. */
class EditMenuListener extends MenuAdapter {

    final MainMenu menu;
    final Menu submenu;
    final MenuItem preferences;
    final MenuItem copyValueAsText;
    final MenuItem copyValue;
    final MenuItem copyField;
    final MenuItem copyFieldPath;
    final MenuItem copyDocument;
    final MenuItem pasteDocument;

    /** The preferences item is null on macOS, where it sits in the application menu. */
    EditMenuListener(MainMenu menu, Menu submenu, MenuItem preferences, MenuItem copyValueAsText, MenuItem copyValue,
            MenuItem copyField, MenuItem copyFieldPath, MenuItem copyDocument, MenuItem pasteDocument) {
        this.menu = menu;
        this.submenu = submenu;
        this.preferences = preferences;
        this.copyValueAsText = copyValueAsText;
        this.copyValue = copyValue;
        this.copyField = copyField;
        this.copyFieldPath = copyFieldPath;
        this.copyDocument = copyDocument;
        this.pasteDocument = pasteDocument;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // With no active session the view counts as absent, so every item that depends on the
        // state is disabled.
        DocsView view = menu.isSessionActive() ? menu.findActiveView() : null;
        DocsViewState state = view == null ? null : view.getState();
        boolean values = state != null && state.canCopyValues();
        // Example: with no document view but an editor found for the session, copyValueAsText is
        // the only copy item enabled.
        boolean editor = menu.appWindow.findDocsEditor(menu.session) != null;
        copyValueAsText.setEnabled(values || editor);
        copyValue.setEnabled(values);
        copyField.setEnabled(values);
        copyFieldPath.setEnabled(values);
        copyDocument.setEnabled(state != null && state.isCopyEnabled());
        pasteDocument.setEnabled(state != null && state.isEditEnabled());
        // The preferences item may be null, so it is only touched when present and is then always
        // enabled.
        if (preferences != null) {
            preferences.setEnabled(true);
        }
    }
}
