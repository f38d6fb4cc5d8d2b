/*
 * Menu selection handler that passes the forum link from Links to Program.launch, which opens it
 * with the system's default program.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import mongo.utils.Links;

class OpenForumUrlListener extends SelectionAdapter {
    final MainMenu owner;


    OpenForumUrlListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        Program.launch(Links.ForumUrl.getUrl());
    }
}
