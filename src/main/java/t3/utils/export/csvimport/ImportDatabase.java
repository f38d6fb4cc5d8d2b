/*
 * A root database node in the import tree that owns its collection children and derives its own
 * import scope from theirs.
 */
package t3.utils.export.csvimport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import mongo.utils.ImportScope;

public class ImportDatabase extends ImportNode {
    private final List<ImportNode> children = new ArrayList<>();

    public ImportDatabase(String name, ImportScope kind, Path path) {
        super(name, kind);
        this.addSource(path);
    }

    @Override
    public List<ImportNode> getChildren() {
        return children;
    }

    protected void addChild(ImportCollection child) {
        children.add(child);
    }

    /**
     * A parent node inherits the common ImportScope across all child nodes.
     * Mixed types will be set to ImportScope.MIDDLE.
     */
    public void updateKind() {
        // Kind is not updated automatically when children are added, so callers must run this
        // after the children list changes.
        List<ImportScope> types = this.getChildren().stream()
                .map(ImportNode::getKind)
                .distinct().collect(Collectors.toList());

        // Example: children scoped A, A give A; A, B give MIDDLE; with no children the current
        // kind is left unchanged.
        if (types.size() == 1) {
            this.setKind(types.get(0));
        }
        else if (types.size() > 1) {
            this.setKind(ImportScope.MIDDLE);
        }
    }
}
