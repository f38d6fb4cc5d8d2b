/*
 * Lets the user pick a target collection for an export from a tree of the application's connection
 * nodes. The tree opens on the connection of the current target, or on that of the source when no
 * target was given. Selecting a node that is both a DataContext and a SelectableNode, and differs
 * from the source, replaces target and enables the confirming button, which starts out disabled.
 * Selecting the source collection shows an error in the message panel under the tree. getTarget
 * returns the last accepted target, or the one passed in if no valid node was selected.
 */
package t3.utils.export.tab;

import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.utils.export.MessagePanel;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import org.eclipse.jface.viewers.TreeViewer;
import app.utils.connman.Connection;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.ConnectionTreeContentProvider;
import t3.utils.opentree.ConnectionTreeLabelProvider;
import app.utils.gui.FontKey;
import app.utils.gui.FontRegistry;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.SelectableNode;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ExportTargetDialog extends TrayDialog {

    /**
     * Protected so that subclasses can use the source and the target. The target is replaced on
     * each accepted selection and read back through getTarget.
     */
    protected ExportSource source;
    protected ExportTarget target;
    private TreeViewer targetTree;
    /**
     * Message panel under the tree, used for the same-collection error. Any shown message is
     * cleared at the start of every selection change.
     */
    private MessagePanel collectionList;

    public ExportTargetDialog(Shell parentShell, ExportSource source, ExportTarget target) {
        super(parentShell);
        this.source = source;
        this.target = target;
    }

    @Override
    public void create() {
        super.create();
        getShell().setText("Export target");
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // Button 0 starts disabled, so the dialog cannot be confirmed until onSelectionChanged
        // accepts a target.
        getButton(0).setEnabled(false);
        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Stacks a header, a main area that holds the tree and the message panel, and a bottom
        // separator. The tree is created before the message panel.
        final Composite container = createBaseDialogArea(parent);
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        addHeader(container, "Choose target collection", "Selected source: " + source.getDisplayName());

        final Composite main = new Composite(container, SWT.NONE);
        main.setLayout(GridLayoutBuilder.create().columns(1).spacing(0, 0).margins(5, 5).build());
        main.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        createTree(main);
        collectionList = new MessagePanel(main, SWT.NONE);

        Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return container;
    }

    /**
     * Returns the dialog area of TrayDialog. Because createDialogArea is overridden here, this is
     * the only way subclasses can reach the inherited area.
     */
    protected Composite createBaseDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }

    @Override
    protected Point getInitialSize() {
        // The initial size of 700 by 550 is scaled for the display through AsyncUtils.
        return new Point(AsyncUtils.scaleX(700), AsyncUtils.scaleY(550));
    }

    // Centers the dialog over its parent shell
    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle parentBounds = getParentShell().getBounds();
        // For example, a parent at x=100 with width 1000 and a dialog 700 wide gives x = (1000 -
        // 700) / 2 + 100 = 250. A dialog wider than its parent gets a negative offset and starts
        // left of the parent's edge.
        int x = parentBounds.width - initialSize.x;
        int y = parentBounds.height - initialSize.y;
        x = (x / 2) + parentBounds.x;
        y = (y / 2) + parentBounds.y;
        return new Point(x, y);
    }

    /**
     * Adds a title label in the main title font, a description label in the description font, and
     * a separator below them. It is protected so subclasses can reuse the same header.
     */
    protected void addHeader(Composite container, String title, String description) {
        Composite header = new Composite(container, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0).spacing(0, 0).build());
        header.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        final Composite headerComposite = new Composite(header, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.create().columns(1).margins(14, 14, 16, 15).spacing(0, 3).build());
        headerComposite.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        final org.eclipse.swt.widgets.Label headerTitleLabel = new Label(headerComposite, SWT.LEFT);
        headerTitleLabel.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        headerTitleLabel.setText(title);
        headerTitleLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final CLabel headerDescriptionLabel = new CLabel(headerComposite, SWT.NONE);
        headerDescriptionLabel.setFont(FontRegistry.get(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        headerDescriptionLabel.setText(description);
        headerDescriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label separator = new Label(header, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    protected void createTree(Composite container) {
        Composite treeComposite = new Composite(container, SWT.NONE);
        treeComposite.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).build());
        treeComposite.setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());
        // The tree opens on the connection of the current target.
        // A tree of the open connections (the main window's nodes) down to their collections;
        // it opens on the connection of the current target.
        targetTree = new TreeViewer(treeComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        targetTree.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());
        targetTree.setContentProvider(new ConnectionTreeContentProvider(targetTree));
        targetTree.setLabelProvider(new ConnectionTreeLabelProvider());
        // Copies the main window's list of connection nodes into a new list, which becomes the
        // viewer's input.
        List<ConnectionNode> nodes = new java.util.ArrayList<>(AppWindow.getInstance().getApp().getConnectionNodes());
        targetTree.setInput(nodes);
        targetTree.addSelectionChangedListener(event -> onSelectionChanged(targetTree.getStructuredSelection()));
        // Looks up the target's connection id if a target exists, otherwise the source's. If no
        // connection is found, initial is null and the loop below expands nothing.
        Connection initial = AppWindow.getInstance().getApp().findConnection(target == null ? source.getConnectionId() : target.getConnectionId(), false);
        for (ConnectionNode node : nodes) {
            // Matches by connection id, so every root node whose connection has that id is
            // expanded one level and scrolled into view.
            if (initial != null && node.getConnection() != null && initial.getId().equals(node.getConnection().getId())) {
                targetTree.expandToLevel(node, 1);
                targetTree.reveal(node);
            }
        }
    }

    // The first selected collection other than the source becomes the target
    private void onSelectionChanged(IStructuredSelection structuredSelection) {
        if (collectionList != null && collectionList.hasMessage()) {
            collectionList.clearMessage();
        }
        // The tree is SWT.SINGLE, so the loop normally sees at most one element.
        List selectionList = structuredSelection.toList();
        boolean setTarget = false;
        for (Object selected : selectionList) {
            // Nodes that do not implement both types are skipped, which leaves setTarget false for
            // them.
            if (selected instanceof DataContext && selected instanceof SelectableNode) {
                SelectableNode s = (SelectableNode) selected;
                if (!isSameCollection(s)) {
                    // Builds a new target from the node's connection id, database name and name,
                    // and discards the previous target.
                    target = new ExportTarget(s.getConnection().getId(), s.getDatabaseName(), s.getName());
                    getButton(0).setEnabled(true);
                    setTarget = true;
                    break;
                } else {
                    collectionList.showError("The target collection cannot be the same as the source collection");
                }
            }
        }
        // When no node was accepted the button is disabled again. The target field still keeps the
        // last value that was accepted.
        if (!setTarget && getButton(0) != null) {
            getButton(0).setEnabled(false);
        }
    }

    public ExportTarget getTarget() {
        return target;
    }

    private boolean isSameCollection(SelectableNode s) {
        // Only a CollectionSource can clash with a target. For any other kind of source this
        // returns false, so every qualifying node is accepted.
        return source instanceof CollectionSource && ((CollectionSource) source).isSameCollection(s.getConnection().getId(), s.getDatabaseName(), s.getName());
    }
}
