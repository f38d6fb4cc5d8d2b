package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An embedded document (object) value of a document tree; its children are its fields.
 */
public class DocumentObject extends DocumentValue {

    public DocumentObject(String name) {
        super(name, FieldType.OBJECT);
    }

    /** The fields as a driver document; embedded documents and arrays are converted too. */
    public org.bson.Document toBson() {
        org.bson.Document bson = new org.bson.Document();
        // Fields keep the order of the children.
        getChildren().forEach(c -> bson.append(c.getName(), toBson(c)));
        return bson;
    }

    static Object toBson(DocumentValue value) {
        // Only DocumentObject instances become documents; any other value that is not an array
        // gives its own value.
        if (value instanceof DocumentObject) {
            return ((DocumentObject) value).toBson();
        }
        if (value.getType() == FieldType.ARRAY) {
            List<Object> list = new ArrayList<>();
            // Array elements keep their order, and their names are dropped.
            value.getChildren().forEach(c -> list.add(toBson(c)));
            return list;
        }
        return value.getValue();
    }
}
