package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.document.Document;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;

/*
 * Holds a document together with its write options so it can be written to a sink later.
 */
class DocumentEntry {
    private final Document document;
    private final WriteOptions options;

    private DocumentEntry(Document document, WriteOptions options) {
        this.document = document;
        this.options = options;
    }

    static DocumentEntry create(Document document, WriteOptions options) {
        return new DocumentEntry(document, options);
    }

    /**
     * The stored options are passed unchanged to the sink's write.
     */
    final void applyTo(DocumentSink sink) {
        sink.write(document, options);
    }
}
