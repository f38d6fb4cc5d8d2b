package t3.eldanex.gui.sqltab;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Offers completions right after a '.' is typed, for the fields of a collection or document.
 */
final class SqlEditorHandler implements VerifyKeyListener {
    private final SqlTab tab;

    SqlEditorHandler(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void verifyKey(VerifyEvent e) {
        if (e.character == '.') {
            // Deferred with asyncExec because at verify time the '.' is not yet in the text.
            tab.getDisplay().asyncExec(() -> {
                // The tab may be closed before the deferred call runs.
                if (!tab.isDisposed()) {
                    tab.sqlEditorPanel.getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
                }
            });
        }
    }
}
