package t3.utils.transfer.input.document;

import java.util.Iterator;

import t3.utils.document.Document;

/**
 * Documents read one by one from a source.
 */
public interface DocumentCursor extends Iterator<Document> {
}
