package t3.utils.export.source;

import t3.eldanex.gui.search.SearchRequest;
import t3.utils.transfer.input.document.DocumentSource;

/**
 * A source whose fields can be found by scanning its documents.
 */
public interface ScannableExportSource extends ExportSource {

    /** The documents to scan for the request; null when they cannot be read now. */
    default DocumentSource createScanRequest(SearchRequest request) {
        // Only the request's state builds the source; the rest of the request is not read.
        return createSourceWithOptions(request.getState());
    }
}
