/*
 * Menu selection handler that passes the documentation link from Links to Program.launch, which
 * opens it with the system's default program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.Links;

class OpenDocsUrlListener extends SelectionAdapter {
    final MainMenu owner;


    OpenDocsUrlListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        Program.launch(Links.DocsUrl.getUrl());
    }
}
