package t3.utils.export.csvimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import mongo.utils.ImportScope;
import t3.utils.export.ImportSourceRef;

/**
 * Represent an entity in an import source.
 */
class ImportNode {
    /**
     * Null only for a root node; fixed at construction, so a node never moves to another parent.
     */
    private final ImportNode parent;
    /**
     * Kept apart from name so equals and hashCode-free lookups can still match a node after it is
     * renamed.
     */
    private final String originalName;
    private String name;
    private ImportScope kind;
    private final List<Path> sources = new ArrayList<>();

    protected ImportNode(String name, ImportScope kind, ImportNode parent) {
        this.originalName = name;
        this.name = name;
        this.kind = kind;
        this.parent = parent;
    }

    protected ImportNode(String name, ImportScope kind) {
        this(name, kind, null);
    }

    /**
     * Get the parent node or null if this is a root node.
     */
    public ImportNode getParent() {
        return parent;
    }

    /**
     * A root node reports its own name as the first part and null as the second; a child reports
     * its parent's name first. Only the first source is passed on.
     */
    public ImportSourceRef toInfo() {
        Path source = getFirstSource();
        if (parent == null) {
            return new ImportSourceRef(getName(), null, source);
        }
        return new ImportSourceRef(parent.getName(), getName(), source);
    }

    /**
     * Get the name the node had when it was first discovered/instantiated.
     */
    public String getOriginalName() {
        return originalName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Throws NullPointerException if the current name was set to null.
     */
    public boolean isNameOriginal() {
        return getName().equals(getOriginalName());
    }

    public boolean areChildrenOriginal() {
        return getChildren().stream().allMatch(ImportNode::isNameOriginal);
    }

    /**
     * Set the import scope associated with the node.
     */
    public void setKind(ImportScope kind) {
        this.kind = kind;
    }

    public ImportScope getKind() {
        return kind;
    }

    /**
     * Add the specified source.
     */
    public void addSource(Path source) {
        if (source == null) {
            return;
        }
        sources.add(source);
    }

    /**
     * Get all the known sources for this node.
     */
    public List<Path> getSources() {
        // Returns a copy, so callers cannot add to or remove from this node's sources.
        return new ArrayList<>(sources);
    }

    /**
     * Get the FIRST known source of this node or null if no sources exist.
     * A multi-source design is not yet supported.
     */
    @Deprecated
    public Path getFirstSource() {
        // More than one source is allowed to be stored but only logged here; the first one added
        // wins.
        if (sources.size() > 1) {
            Logger.error("Multiple sources found, only the FIRST will be used");
        }
        return sources.stream().findFirst().orElse(null);
    }

    /**
     * Leaf nodes have no children; subclasses that hold children override this.
     */
    public List<ImportNode> getChildren() {
        return Collections.emptyList();
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Hashes the original name, as equals compares it, so renaming a node keeps its hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getOriginalName(), getClass());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }
        ImportNode other = (ImportNode) o;
        return Objects.equals(this.getOriginalName(), other.getOriginalName())
                && Objects.equals(this.getParent(), other.getParent());
    }
}
