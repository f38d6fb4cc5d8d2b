package t3.utils.docsview;

/** Where a field was added in a document: at its top level, in an object or in an array. */
public enum FieldContext {
    DOCUMENT, OBJECT, ARRAY
}
