package t3.utils.export.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * An export unit of selected documents (or of a query result) runs on the documents the view
 * holds, the driver's, handed to the transfer as the program's documents.
 */
class SelectedDocumentsSourceTest {

    @Test
    void theRunReadsTheSelectedDocuments() {
        SelectedDocumentsSource source = new SelectedDocumentsSource(List.of(new Document("name", "first")), UUID.randomUUID(), "shop", "picked");

        assertEquals("first", source.createSource().getCursor().next().getValue("name"));
    }
}
