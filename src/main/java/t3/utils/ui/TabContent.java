package t3.utils.ui;

import java.util.List;

import app.utils.connman.Connection;
import t3.utils.docsview.FieldContext;
import t3.utils.document.Document;
import t3.utils.document.FieldType;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.ViewNode;

/**
 * The content of a tab that shows a view: it follows the view's renames and takes the document
 * view's edit requests, which a read-only view turns away.
 */
public interface TabContent {

    /**
     * newName is the view's name after the rename.
     */
    void onViewRenamed(Connection connection, DatabaseNode database, ViewNode view, String newName);

    /**
     * The edit requests start here; a read-only view turns them away.
     */
    void onFieldAdded(Document document, List path, int index, String name, FieldType type, Object value,
            FieldContext context);

    void onFieldRemoved(Document document, String name);

    void onValueChanged(Document document, FieldType type, Object value);

    void onAddDocument();

    void onEditDocument();

    void onDeleteDocument();

    void onDuplicateDocument();

    void onCopyDocument();

    void onPasteDocument();

    void onCopyValue();

    void onEditValue();

    void onInsertDocument();

    void onCopyField();

    void onDeleteField();

    void onPasteField();

    void setEditMode(boolean enabled);

    void setDirty(boolean dirty);
}
