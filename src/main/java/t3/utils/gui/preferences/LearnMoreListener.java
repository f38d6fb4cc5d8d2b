/*
 * When the telemetry section's Learn more link is clicked, opens the LEARN_MORE URL from Links
 * with the system's default program.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.Links;

class LearnMoreListener extends SelectionAdapter {
	final GeneralPreferencesPage2 page;
	LearnMoreListener(GeneralPreferencesPage2 page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(Links.LEARN_MORE.getUrl());
	}
}
