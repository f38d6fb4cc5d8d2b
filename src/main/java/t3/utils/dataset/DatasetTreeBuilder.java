/*
 * Fills DataTree content with ColumnNode entries built from dataset columns, taking names and
 * column schemas from a DatasetCache. buildTree wraps a table in a TableDataset, creates the tree
 * and fills the root's ContentList, adding an "_id" entry from the table's keys. populateColumns
 * fills any given ContentList the same way but without keys.
 */
package t3.utils.dataset;

import java.util.List;

import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.model.ColumnSchema;
import t3.utils.document.FieldType;

public final class DatasetTreeBuilder {
    private final DatasetCache cache;

    public DatasetTreeBuilder(DatasetCache cache) {
        this.cache = cache;
    }

    public DataTree buildTree(TableRef rootTable) {
        TableDataset root = new TableDataset(rootTable.getCatalog(), rootTable.getSchema(), rootTable.getTableName());
        DataTree tree = new DataTree(root);
        this.populateTree(tree);
        return tree;
    }

    public void populateTree(DataTree tree) {
        this.addColumns(tree.getContentList(), tree.getRoot().getContext().getDataset(), true);
    }

    public void populateColumns(ContentList targetNode, Dataset dataset) {
        this.addColumns(targetNode, dataset, false);
    }

    /**
     * "_id" is added only when keys are requested, the dataset is a table and it has no real "_id"
     * column. With one key, "_id" is that column itself; with keys [a, b], "_id" becomes a nested
     * list holding a and b; with no keys, nothing is added. Every column is then added under a
     * name made unique against the existing keys, so key columns also appear as ordinary fields.
     */
    private void addColumns(ContentList targetNode, Dataset dataset, boolean addKeys) {
        List columns = this.cache.listColumns(dataset);
        if (addKeys && !columns.contains("_id") && dataset instanceof TableDataset) {
            List keys = this.cache.getKeys(((TableDataset)dataset).getTableRef());
            if (keys.size() == 1) {
                targetNode.add("_id", this.buildColumn(dataset, (String)keys.get(0)));
            } else if (keys.size() > 1) {
                ContentList idNodes = new ContentList();
                for (String key : (List<String>)keys) {
                    idNodes.add(FieldNames.uniqueName(key, idNodes.getKeys()), this.buildColumn(dataset, key));
                }
                targetNode.add("_id", idNodes);
            }
        }

        for(String column : (List<String>)columns) {
            targetNode.add(FieldNames.uniqueName(column, targetNode.getKeys()), this.buildColumn(dataset, column));
        }

    }

    /**
     * Rereads the cached column list for each column and takes the first schema whose name matches
     * exactly. If none matches, null is passed to toFieldType; the Column records the dataset name
     * together with the column name.
     */
    private ColumnNode buildColumn(Dataset dataset, String column) {
        FieldType fieldType = SqlUtils.toFieldType((ColumnSchema)((List<ColumnSchema>)this.cache.fetchColumns(dataset)).stream().filter((info)-> {
            return info.getName().equals(column);
        }).findFirst().orElse(null), SqlUtils.DEFAULT_MAPPING);
        return new ColumnNode(new Column(dataset.getName(), column), fieldType);
    }

}
