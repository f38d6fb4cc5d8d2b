/*
 * Wraps a CheckboxTreeViewer over a list of ImportDatabase roots whose children come from
 * ImportNode. Checking or unchecking a node sets it and its direct children to TRUE or FALSE, lets
 * the parent database update its kind, and then calls refresh. refresh copies each node's kind
 * back into the viewer's check and gray states. A double click opens a rename dialog that rejects
 * blank names. Both kinds of change end by calling the onChange consumer. The tree shows nothing
 * until initializeRoots sets the node list as input.
 */
package t3.utils.export.csvimport;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import mongo.utils.ImportScope;

/**
 * The databases and collections of a dump with check boxes: a database is checked, unchecked or
 * partly checked after its collections. A double click renames the node it is imported as.
 */
class ImportTreeViewer extends Composite {

    private final List<ImportDatabase> nodes;
    private final Label title;
    private final CheckboxTreeViewer viewer;
    /**
     * A no-op default, so changes made before setOnChange need no null check.
     */
    private Consumer<ImportNode> onChange = n -> { };

    private ImportTreeViewer(Composite parent, List<ImportDatabase> nodes) {
        super(parent, SWT.NONE);
        this.nodes = nodes;
        setLayout(new GridLayout(1, false));
        title = new Label(this, SWT.NONE);
        viewer = new CheckboxTreeViewer(this, SWT.BORDER);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the node list set in initializeRoots; each element becomes a root.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((ImportNode) parent).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((ImportNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((ImportNode) element).hasChildren();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                ImportNode node = (ImportNode) element;
                // A renamed node reads "original → new", for example "sales → sales_copy".
                return node.isNameOriginal() ? node.getName() : node.getOriginalName() + " \u2192 " + node.getName();
            }
        });
        viewer.addCheckStateListener(e -> {
            ImportNode node = (ImportNode) e.getElement();
            ImportScope scope = e.getChecked() ? ImportScope.TRUE : ImportScope.FALSE;
            node.setKind(scope);
            // Only direct children are updated; no deeper levels are touched.
            node.getChildren().forEach(c -> c.setKind(scope));
            // The parent database works out its own kind, so it can become MIDDLE when only some
            // collections are checked.
            if (node.getParent() instanceof ImportDatabase) {
                ((ImportDatabase) node.getParent()).updateKind();
            }
            // refresh overwrites the viewer's own toggle, so what is shown always comes from the
            // node kinds.
            refresh();
            onChange.accept(node);
        });
        viewer.addDoubleClickListener(e -> {
            ImportNode node = (ImportNode) ((org.eclipse.jface.viewers.IStructuredSelection) e.getSelection()).getFirstElement();
            // A double click on empty space gives no element.
            if (node == null) {
                return;
            }
            InputDialog dialog = new InputDialog(getShell(), "Rename", "Import " + node.getOriginalName() + " as:", node.getName(),
                    text -> text.isBlank() ? "Enter a name" : null);
            if (dialog.open() == Window.OK) {
                node.setName(dialog.getValue().trim());
                refresh();
                onChange.accept(node);
            }
        });
    }

    static ImportTreeViewer create(Composite parent, List<ImportDatabase> nodes) {
        return new ImportTreeViewer(parent, nodes);
    }

    void setTitle(String text) {
        title.setText(text);
    }

    void setOnChange(Consumer<ImportNode> onChange) {
        this.onChange = onChange;
    }

    /** Shows the databases of the node list as the roots of the tree. */
    void initializeRoots() {
        viewer.setInput(nodes);
    }

    /** Shows the current names and check states. */
    void refresh() {
        viewer.refresh();
        for (ImportDatabase db : nodes) {
            // A database shows checked when it is TRUE or MIDDLE and grayed only when it is
            // MIDDLE, which marks the partial state. A child shows checked only when it is TRUE.
            viewer.setChecked(db, db.getKind() != ImportScope.FALSE);
            viewer.setGrayed(db, db.getKind() == ImportScope.MIDDLE);
            for (ImportNode child : db.getChildren()) {
                viewer.setChecked(child, child.getKind() == ImportScope.TRUE);
            }
        }
    }

    void expandAll() {
        viewer.expandAll();
        // Items created by expanding receive their check states from the refresh that follows.
        refresh();
    }
}
