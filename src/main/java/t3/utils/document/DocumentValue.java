package t3.utils.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One named value of a document tree; objects and arrays hold their elements as children.
 */
public class DocumentValue {

    private String name;
    private FieldType type;
    private Object value;
    private DocumentValue parent;
    private final List<DocumentValue> children = new ArrayList<>();
    /**
     * One extension per class, e.g. a ValueFormatter; setting the same class again replaces it.
     */
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public DocumentValue(String name, FieldType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public DocumentValue(String name, FieldType type) {
        this(name, type, null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Stores a boxed Integer and leaves the type unchanged.
     */
    public void setNumericValue(int value) {
        this.value = value;
    }

    public DocumentValue getParent() {
        return parent;
    }

    /**
     * The live list: adding to it directly skips setting the child's parent.
     */
    public List<DocumentValue> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** The direct child with this name, or null. */
    public DocumentValue get(String childName) {
        for (DocumentValue child : children) {
            // Objects.equals lets a null name match a null-named child; with duplicate names the
            // first wins.
            if (Objects.equals(child.name, childName)) {
                return child;
            }
        }
        return null;
    }

    public void add(DocumentValue child) {
        add(children.size(), child);
    }

    public void add(int index, DocumentValue child) {
        // The child's previous parent is not told and still lists it; remove it there first when
        // moving it.
        child.parent = this;
        // The index must lie in 0..size, otherwise IndexOutOfBoundsException.
        children.add(index, child);
    }

    public boolean remove(DocumentValue child) {
        if (children.remove(child)) {
            child.parent = null;
            return true;
        }
        return false;
    }

    /** Dotted path from the top-level field, array elements by index: {@code a.b.0.c}. */
    public String getFieldPath() {
        // Paths start below a Document, so the document's own name never appears in them.
        if (parent == null || parent instanceof Document) {
            return name;
        }
        String parentPath = parent.getFieldPath();
        // An unnamed container parent adds nothing, e.g. the root of a schema.
        return parentPath == null ? name : parentPath + "." + name;
    }

    /** The field path without array indexes ({@code a.0.b} gives {@code a.b}), shared by the same field of many documents. */
    public String getKeyId() {
        String path = getFieldPath();
        // Removes names made only of digits: items.0.price gives items.price, 0.a gives a, a.0
        // gives a; a map key such as 12 is dropped as well.
        return path == null ? null : path.replaceAll("(^|\\.)\\d+(?=\\.|$)", "$1").replaceAll("\\.{2,}", ".").replaceAll("^\\.|\\.$", "");
    }

    /** The document this value is the top of, or null for a field. */
    public DocumentGroup getGroup() {
        // Subclasses that stand for a whole document return their group here.
        return null;
    }

    public <T> void setExtension(Class<T> key, T extension) {
        extensions.put(key, extension);
    }

    public <T> T getExtension(Class<T> key) {
        // Null when no extension was set for the key.
        return key.cast(extensions.get(key));
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
