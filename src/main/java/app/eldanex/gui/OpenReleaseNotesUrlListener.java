/*
 * Menu selection handler that passes the release notes link from Links to Program.launch, which
 * opens it with the system's default program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.Links;

class OpenReleaseNotesUrlListener extends SelectionAdapter {
    final MainMenu owner;


    OpenReleaseNotesUrlListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        Program.launch(Links.ReleaseNotesUrl.getUrl());
    }
}
