package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.Links;

/**
 * Opens the SQL tutorial of the knowledge base in the browser.
 */
final class TutorialLinkListener extends SelectionAdapter {
    private final SqlTab tab;

    TutorialLinkListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The path is appended as is, so the base URL must end with '/'.
        Program.launch(Links.DocsUrl.getUrl() + "sql-query/");
    }
}
