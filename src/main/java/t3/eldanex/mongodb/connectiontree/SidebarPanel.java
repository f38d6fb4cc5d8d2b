package t3.eldanex.mongodb.connectiontree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class SidebarPanel extends Composite {
    /** The list a drag in progress started from, and the entry under the pointer. */
    ConnectionTreeView dragOwner;
    ConnectionTreeEntry hoverItem;

    public SidebarPanel(Composite parent) {
        super(parent, SWT.NONE);
        // Spans four columns of the parent grid and grabs only horizontal space, so the panel
        // stretches in width but keeps its natural height.
        setLayoutData(GridDataBuilder.create().grab(true, false).span(4, 1).align(SWT.FILL, SWT.CENTER).build());
        // A single column with zero spacing and margins lets child controls sit flush against each
        // other and the panel edges.
        setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false)
                .spacing(0, 0).margins(0, 0, 0, 0).build());
    }

    /** Shows every list of the side bar again. */
    void refresh() {
        for (org.eclipse.swt.widgets.Control child : getChildren()) {
            if (child instanceof ConnectionTreeView) {
                ((ConnectionTreeView) child).refresh();
            }
        }
    }
}
