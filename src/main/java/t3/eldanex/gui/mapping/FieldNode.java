/*
 * Represents one field of a mapped document as a tree row, held as its container object and key
 * rather than as the value itself, so node() reads the value afresh from the container each time.
 * Children come from fieldsOf. An object gets one row per entry, and a null or empty object gets a
 * single placeholder row. An array gets rows only when its content is an object. Type, source
 * text, tooltip and colour all derive from that current value, with errors looked up for it in the
 * unit context.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.dataset.ArrayNode;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.ContentList;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.Node;

/**
 * A field of the document: its key in the object that holds it. Objects and arrays of objects
 * have their fields as children.
 */
final class FieldNode extends TreeNode {
    final ContentList container;
    final String key;

    FieldNode(TreeNode parent, ContentList container, String key) {
        super(parent);
        this.container = container;
        this.key = key;
    }

    /** The rows for the fields of an object; an empty object gets a placeholder row. */
    static List fieldsOf(TreeNode parent, ContentList object) {
        List<TreeNode> children = new ArrayList<>();
        // A null object gets a NoContentNode row rather than an empty list.
        if (object == null) {
            children.add(new NoContentNode(parent));
            return children;
        }
        for (Pair entry : object.getEntries()) {
            children.add(new FieldNode(parent, object, (String) entry.getKey()));
        }
        // An object with no entries still gets one row, an EmptyObjectNode holding the object,
        // which MappingTreePanel.targetObject uses as the place new fields go.
        if (children.isEmpty()) {
            children.add(new EmptyObjectNode(parent, object));
        }
        return children;
    }

    Node node() {
        // Looked up by key on every call, so after a retype or a content change the row shows the
        // new value without being rebuilt.
        return container.get(key);
    }

    @Override
    public List getChildren() {
        Node node = node();
        if (node instanceof ContentList) {
            return fieldsOf(this, (ContentList) node);
        }
        if (node instanceof ArrayNode) {
            Node content = ((ArrayNode) node).getContent();
            // An array of a single column, or with null content, has no field rows, so the base
            // children are used.
            return content instanceof ContentList ? fieldsOf(this, (ContentList) content) : super.getChildren();
        }
        return super.getChildren();
    }

    @Override
    public String getLabel() {
        return key;
    }

    @Override
    public String getTypeName() {
        Node node = node();
        if (node instanceof ColumnNode) {
            return ((ColumnNode) node).getFieldType().getDescription();
        }
        // Anything that is neither a column nor an array, such as a nested ContentList, is
        // reported as Object.
        return node instanceof ArrayNode ? "Array" : "Object";
    }

    /** The column a value comes from, or the dataset an array reads. */
    @Override
    public String getLink() {
        Node node = node();
        if (node instanceof ColumnNode) {
            // For example, column id of dataset orders shows as orders.id.
            return ((ColumnNode) node).getColumn().getDatasetName() + "." + ((ColumnNode) node).getColumnName();
        }
        if (node instanceof ArrayNode) {
            Node content = ((ArrayNode) node).getContent();
            String dataset = ((ArrayNode) node).getContext().getDataset().getName();
            // The dataset is the one the array's context reads. An array of one column shows as,
            // for example, [items.price], and an array of objects as just [items].
            return content instanceof ColumnNode ? "[" + dataset + "." + ((ColumnNode) content).getColumnName() + "]" : "[" + dataset + "]";
        }
        return null;
    }

    @Override
    public String getTooltip() {
        Node node = node();
        // Only the first error message of the value is shown. An empty string means no error; the
        // tree panel turns it into no tooltip.
        return unitContext.errorsForSource(node).isEmpty() ? "" : unitContext.errorsForSource(node).get(0).getMessage();
    }

    @Override
    public Color getForeground() {
        return unitContext.hasErrorFor(node()) ? Display.getCurrent().getSystemColor(SWT.COLOR_RED) : null;
    }

    @Override
    public DatasetContext getUnit() {
        return unitData.getDatasetOf(node());
    }
}
