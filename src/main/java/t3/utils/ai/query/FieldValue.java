package t3.utils.ai.query;

import t3.utils.export.failure.ExportFailure;

/**
 * A resolved part of a document: a value, an object or an array.
 */
interface FieldValue {

    /** The BSON value; a value that failed to convert throws its failure. */
    Object toValue() throws ExportFailure;
}
