/*
 * Starts an index build from the tab. It checks the fields of the current mode, asks before
 * replacing an index and locks the build button. It then hands the tab's connection, namespace and
 * collation reader to the app controller, whose progress messages and errors are routed back into
 * the tab.
 */
package t3.eldanex.gui.index;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.app.AppController;
import app.utils.connman.Connection;
import t3.utils.indexes.IndexCollationReader;

class BuildIndexListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		BuildIndexListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			boolean recreate = false;
			
			if (tab.isBasicMode()) {
				if (!tab.validateBasicFields())
					return;
			} else if (tab.isAdvancedMode()) {
				if (!tab.validateAdvancedFields())
					return;
			}
			
			// A re-create is detected only from the button's label, so this string must match the
			// text the tab puts on the button.
			if (tab.buildButton.getText().equals("Re-create Index")) {
				recreate = true;
				
				if (!tab.confirmRecreate())
					return;
			}
			
			tab.setBuildEnabled(false);
			tab.statusLabel.setText("Building index... (You may close this tab at any time. "
					+ "The job will continue on the server.)");
			
			tab.beginBuild();
			
			AppController appController = tab.appWindow.getAppController();
			Connection connection = tab.getConnection();
			String database = tab.namespaceSelector.getDatabaseName();
			String collection = tab.namespaceSelector.getCollectionName();
			IndexCollationReader collationReader = tab.collationReader;
			String originalIndexName = tab.indexName;

			// The message callback is a Function, so it must return something; it appends the
			// message to the status and returns null.
			appController.buildIndex(connection, database, collection, collationReader, recreate, originalIndexName, (Function<String, Void>) (msg)->{
				tab.appendStatus(msg);
				return null;
			}, (Consumer<Throwable>) (error)->{
				tab.showError(error);
			});

		}
		
	}
