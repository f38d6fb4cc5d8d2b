/*
 * Delivers the index information stored by LoadIndexInfoTask. The callback receives the reader
 * when the job has no error; otherwise an error dialog opens on the main shell.
 */
package t3.eldanex.mongodb.app;

import java.util.function.Function;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.indexes.IndexCollationReader;
import t3.utils.jobs.core.ResultJob;

class ShowIndexInfoTask extends ResultJob {

    final AppController controller;
    final IndexCollationReader[] results;
    final Function callback;

    ShowIndexInfoTask(final AppController controller, final IndexCollationReader[] results,
                      final Function callback) {
        this.controller = controller;
        this.results = results;
        this.callback = callback;
    }

    @Override
    public void run() {
        IndexCollationReader indexCollationReader = results[0];
        // A null slot is replaced by an empty reader, so the callback is never passed null.
        if (indexCollationReader == null) {
            indexCollationReader = new IndexCollationReader();
        }
        if (!hasError()) {
            callback.apply(indexCollationReader);
        } else {
            Dialogs.showError(controller.appWindow.getShell(), "Obtain Index Information",
                    "Could not obtain index information", getError());
        }
    }
}
