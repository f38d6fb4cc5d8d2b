package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import t3.eldanex.mongodb.app.AppController;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.DocumentPanel;
import t3.utils.settings.AppSettings;

/**
 * The Result tab of a SQL tab: the documents of the last find.
 */
final class SqlResultPanel extends DocumentPanel {

    SqlResultPanel(SqlTab tab, Composite parent, AppController app, Connection connection, DocsViewMode defaultView) {
        // Display settings are read from the application settings once, when the panel is created.
        super(parent, connection, defaultView, AppSettings.getInstance().getDisplaySettings());
    }
}
