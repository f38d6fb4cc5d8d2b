/*
 * Holds the settings of one migration unit and saves them as a plain map. toMap writes the
 * description, the tree, the target database and collection, the insertion mode by enum name and
 * the selected flag, and fromMap reads those same keys back. New units overwrite existing
 * documents and take part in runs until set otherwise.
 */
package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

import t3.utils.export.ExportInsertionMethod;

/**
 * One migration unit: the mapping tree that builds documents from SQL rows and the MongoDB
 * collection they are written to.
 */
public final class ImportUnit {
    private String description;
    private DataTree tree;
    private String targetDatabase;
    private String targetCollection;
    private ExportInsertionMethod insertionMode = ExportInsertionMethod.OVERWRITE_EXISTING;
    private boolean selected = true;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DataTree getTree() {
        return tree;
    }

    /** A unit without a target collection gets the name of the tree's root dataset. */
    public void setTree(DataTree tree) {
        this.tree = tree;
        // Only an empty target is filled, so a collection set before the tree is kept, and a later
        // setTree never renames it; e.g. a tree on dataset ORDERS with no target gives collection
        // ORDERS.
        if (targetCollection == null) {
            targetCollection = tree.getDataset().getName();
        }
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public void setTargetDatabase(String targetDatabase) {
        this.targetDatabase = targetDatabase;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(String targetCollection) {
        this.targetCollection = targetCollection;
    }

    public ExportInsertionMethod getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(ExportInsertionMethod insertionMode) {
        this.insertionMode = insertionMode;
    }

    /** Whether the unit takes part when all units run. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("description", description);
        map.put("tree", tree.toMap());
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        map.put("insertionMode", insertionMode.name());
        map.put("selected", selected);
        return map;
    }

    public static ImportUnit fromMap(Map map) {
        ImportUnit unit = new ImportUnit();
        // Fields are assigned directly rather than through setTree, so the saved target
        // collection, null included, is kept and not derived from the tree.
        unit.description = (String) map.get("description");
        unit.targetDatabase = (String) map.get("targetDatabase");
        unit.targetCollection = (String) map.get("targetCollection");
        unit.tree = DataTree.fromMap((Map) map.get("tree"));
        // The map must hold insertionMode and selected: valueOf fails on a missing or unknown
        // name, and the Boolean is unboxed on the next line.
        unit.insertionMode = ExportInsertionMethod.valueOf((String) map.get("insertionMode"));
        unit.selected = (Boolean) map.get("selected");
        return unit;
    }
}
