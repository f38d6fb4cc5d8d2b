package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.DocsToolPanel;
import t3.utils.async.components.ActiveComponent;

/** Runs the tool of the active docs tool panel. */
class ProcessToolListener extends SelectionAdapter {

    /** Reference to the context. */
    final MainMenu context;

    /**
     * Creates a new process tool listener.
     *
     * @param main the context
     */
    ProcessToolListener(final MainMenu main) {
        this.context = main;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        ActiveComponent activeComponent = this.context.session.getActiveComponent();

        // The instanceof check also rejects null, so with no active component nothing runs.
        if (activeComponent instanceof DocsToolPanel) {
            DocsToolPanel docsToolPanel = (DocsToolPanel) activeComponent;
            docsToolPanel.runTool();
        }
    }

}
