/*
 * Checks how each CopyKind turns a node of the t3.utils.document tree into clipboard text, that
 * the tree converts back to the same BSON, and how DocsViewState flags depend on whether the view
 * is enabled and editable. The fixture holds an ObjectId, an array of one sub-document and a
 * binary field.
 */
package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.document.Document;
import t3.utils.document.DocumentValue;

class CopyKindTest {

    private final ObjectId id = new ObjectId("5f1d7a3e8a1b2c3d4e5f6a7b");
    private final Document doc = Document.fromBson(new org.bson.Document("_id", id)
            .append("tags", List.of(new org.bson.Document("name", "x"))).append("bin", new Binary(new byte[] {1, 2, 3})));

    @Test
    void copiesValueFieldAndPath() {
        // Array elements are reached by their index as a key, here 0.
        DocumentValue name = doc.get("tags").get("0").get("name");
        // FIELD_PATH keeps the array index, while getKeyId below drops it and gives tags.name.
        assertEquals("tags.0.name", CopyKind.FIELD_PATH.textOf(name));
        assertEquals("\"name\" : \"x\"", CopyKind.FIELD.textOf(name));
        // VALUE writes shell syntax with the type wrapper, while VALUE_AS_TEXT gives only the bare
        // id or a plain text form of the bytes.
        assertEquals("ObjectId(\"5f1d7a3e8a1b2c3d4e5f6a7b\")", CopyKind.VALUE.textOf(doc.get("_id")));
        assertEquals("5f1d7a3e8a1b2c3d4e5f6a7b", CopyKind.VALUE_AS_TEXT.textOf(doc.get("_id")));
        assertEquals("AQID", CopyKind.VALUE_AS_TEXT.textOf(doc.get("bin")));
        assertEquals("tags", doc.get("tags").get("0").get("name").getKeyId().split("\\.")[0]);
        assertEquals("tags.name", name.getKeyId());
    }

    @Test
    void treeWritesBackTheSameDocument() {
        assertEquals(id, doc.toBson().get("_id"));
        assertEquals("x", ((org.bson.Document) doc.copyDocument().toBson().getList("tags", Object.class).get(0)).get("name"));
    }

    @Test
    void disabledStateOffersNothingAndEditsNeedEditing() {
        // A state built with false refuses copying even with the flag set.
        DocsViewState off = new DocsViewState(false).set(DocsViewState.Flag.COPY_VALUES, true);
        assertFalse(off.canCopyValues());
        DocsViewState on = new DocsViewState(true).set(DocsViewState.Flag.RENAME_FIELD, true);
        assertTrue(on.canRenameField());
        // Turning editing off afterwards withdraws the rename action that the flag had granted.
        on.setEditEnabled(false);
        assertFalse(on.canRenameField());
    }
}
