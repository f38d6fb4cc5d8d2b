package t3.utils.export.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.unit.SqlExportUnit;

/**
 * An export unit of selected documents (or of a query result) runs on the documents the view
 * holds, the driver's, handed to the transfer as the program's documents.
 */
class SelectedDocumentsSourceTest {

    @Test
    void theRunReadsTheSelectedDocuments() {
        // One document only, so the first one from the cursor is that document.
        SelectedDocumentsSource source = new SelectedDocumentsSource(List.of(new Document("name", "first")), UUID.randomUUID(), "shop", "picked");

        assertEquals("first", source.createSource().getCursor().next().getValue("name"));
    }

    @Test
    void aNewSqlUnitProposesTheSourcesTableName() {
        SelectedDocumentsSource source = new SelectedDocumentsSource(List.of(new Document("name", "first")), UUID.randomUUID(), "shop", "picked");

        SqlExportUnit unit = (SqlExportUnit) ExportUnitFactory.create(source, new ExportRequest(ExportFormat.SQL, null));

        // The proposed table name is "selected_documents", not the collection name "picked" given
        // to the source.
        assertEquals("selected_documents", unit.getSqlOptions().tableName);
    }
}
