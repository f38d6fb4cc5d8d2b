/*
 * Checks IndexCollationReader, which holds index fields with their directions and builds the keys
 * document and the options document. It can also load an existing text index back into fields and
 * weights. It rejects geo option sets that fail validateGeoOptions.
 */
package t3.utils.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class IndexCollationReaderTest {

    @Test
    void keysKeepOrderDirectionsAndMoves() {
        IndexCollationReader index = new IndexCollationReader();
        // The direction words map to index values: "ascending" to 1, "descending" to -1, and
        // "hashed" is kept as the string "hashed".
        index.addField("a", "ascending");
        index.addField("b", "descending");
        index.addField("c", "hashed");
        // SWT.UP on the third field moves it up one place, so the expected key order is a, c, b.
        index.addFlag(index.getFields().get(2), SWT.UP);
        assertEquals(new Document("a", 1).append("c", "hashed").append("b", -1), index.toKeys());
        // The test expects b to be first after this move.
        index.moveField(index.getFields().get(0), 2, false);
        assertEquals("b", index.getFields().get(0).getName());
    }

    @Test
    void textIndexRoundTripsWithWeights() {
        IndexCollationReader index = new IndexCollationReader();
        // A text index is stored with _fts and _ftsx keys. load rebuilds the real fields from
        // weights, in the order the weights appear.
        index.load(new Document("v", 2).append("name", "t").append("key", new Document("_fts", "text").append("_ftsx", 1))
                .append("weights", new Document("title", 3).append("body", 1)).append("default_language", "english"));
        assertEquals(new Document("title", "text").append("body", "text"), index.toKeys());
        // The options document carries the loaded name, weights and default_language.
        Document options = index.toOptionsDocument();
        assertEquals("t", options.get("name"));
        assertEquals(new Document("title", 3).append("body", 1), options.get("weights"));
        assertEquals("english", options.get("default_language"));
    }

    @Test
    void rejectsBadGeoOptions() {
        IndexCollationReader index = new IndexCollationReader();
        // With only the first of the three values given, validation is expected to throw.
        index.setGeoOptions("40", "", "");
        assertThrows(IllegalArgumentException.class, index::validateGeoOptions);
        // Here all three values are given, and validation is still expected to throw.
        index.setGeoOptions("26", "10", "-10");
        assertThrows(IllegalArgumentException.class, index::validateGeoOptions);
    }
}
