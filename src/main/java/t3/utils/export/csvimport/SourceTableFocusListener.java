/*
 * When the source table gains focus, tells the application window that the tab's shell is active,
 * as the tab's own actions do.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

class SourceTableFocusListener extends FocusAdapter {

	final JsonImportTab tab;

	SourceTableFocusListener(JsonImportTab tab) {
		super();
		this.tab = tab;
	}
		@Override
		public void focusGained(FocusEvent e) {
			AppWindow.getInstance().onShellActivatedBasic(tab.getShell());
		}
	}
