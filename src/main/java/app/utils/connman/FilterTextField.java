/*
 * Search field for the connection panel that, on a traversal key while filter text is present,
 * clears the filter, refreshes the panel's tree and moves focus to the tree.
 */
package app.utils.connman;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.SearchTextField;

/**
 * filter text field.
 */
class FilterTextField
    extends SearchTextField
{
    /**
     * panel.
     */
    final ConnectionTreePanel panel;

    /**
     * ctor.
     */
    FilterTextField(final ConnectionTreePanel panel,
              Composite parent,
              String prompt,
              int style)
    {
        super(parent, prompt, style);

        this.panel = panel;
    }

    /** {@inheritDoc} */
    @Override
    public void onTraverse(TraverseEvent e)
    {
        // With an empty filter, the event passes through with no change.
        if (getFilterText().isPresent()) {
            clearFilter();
            panel.refreshViewer();
            e.doit = false;
            panel.tree.setFocus();
        }
    }
}
