/*
 * Checks that a command reply counts as successful only when its ok field equals 1, whether that 1
 * is stored as a double, an int or a long; 0, a missing ok field and a null reply all count as
 * failure.
 */
package t3.utils.mongo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class MongoResultsTest {

    @Test
    void okIsOneOfAnyNumberType() {
        assertTrue(MongoResults.isOk(new Document("ok", 1.0)));
        assertTrue(MongoResults.isOk(new Document("ok", 1)));
        assertTrue(MongoResults.isOk(new Document("ok", 1L)));
        assertFalse(MongoResults.isOk(new Document("ok", 0)));
        assertFalse(MongoResults.isOk(new Document("errmsg", "x")));
        assertFalse(MongoResults.isOk(null));
    }
}
