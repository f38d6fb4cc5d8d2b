/*
 * Guards switching between the editor's inner tabs. The folder is held on the current tab and the
 * page being left is validated. Only if that passes is the new page prepared, recorded as current
 * and shown, after which the tab's controls are updated.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.EditorSection;
import t3.utils.gui.dialogs.Dialogs;

class TabSelectionListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		TabSelectionListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			tab.activeSection = EditorSection.STAGES;
			
			CTabItem newItem = tab.tabFolder.getSelection();
			if (newItem == null)
				return;
			
			// Pinning the folder to the old tab first means every early return below leaves the
			// user where they were.
			tab.tabFolder.setActiveTab(tab.currentTab);
			
			//ensure any tabs that we're navigating away from are valid.
			//If not, do not allow the navigation
			if (tab.currentTab == tab.fieldsTab && newItem.getControl() != tab.fieldsTab) {
				if (!tab.validateBasicFields())
					return;				
			} else if (tab.currentTab == tab.optionsTab && newItem.getControl() != tab.optionsTab) {
				if (!tab.validateAdvancedFields())
					return;
			} else if (tab.currentTab == tab.geoTab && newItem.getControl() != tab.geoTab) {
				// validate GeoOptions
				try {
					// Any Throwable from this check counts as invalid input and blocks the switch.
					tab.collationReader.validateGeoOptions();
				} catch (Throwable t) {
					Dialogs.showInfo(tab.getShell(), "Invalid Input(s)", "The input provided is not valid, please make sure Geo Options have valid input");
					return;
				}
			}
			
			//do any population or switching of modes
			if (newItem.getControl() == tab.fieldsTab) {
				tab.applyBasicMode();
			} else if (newItem.getControl() == tab.optionsTab) {
				tab.refreshPreview();
			} else if (newItem.getControl() == tab.geoTab && tab.getConnection().supports(ServerVersion.of(3, 2))) {
				tab.loadGeoOptions();
			} 
			
			
			
			tab.currentTab = (Composite)newItem.getControl();
			tab.tabFolder.setActiveTab(newItem.getControl());
			
			tab.updateControls();
		}
		
	}
