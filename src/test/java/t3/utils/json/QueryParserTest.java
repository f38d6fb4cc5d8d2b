/*
 * Checks the shell-style query reader: unquoted keys, single-quoted strings and ObjectId(...)
 * calls parse, blank input gives an empty document, and malformed text raises
 * InvalidJsonException. Sort specs accept only 1, -1 or a $meta object.
 */
package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.data.json.parser.ExtendedJsonParser;

class QueryParserTest {

    @Test
    void shellSyntaxParsesAndBrokenTextIsReported() throws InvalidJsonException {
        assertEquals("abc", QueryParser.parseQuery("{name: 'abc', _id: ObjectId(\"5f0c8a1e2b3c4d5e6f708192\")}")
                .getString("name").getValue());
        assertTrue(QueryParser.parseQuery("  ").isEmpty());
        assertThrows(InvalidJsonException.class, () -> QueryParser.parseQuery("{name: }"));
        // The boolean decides whether text after the first document is an error: true rejects the
        // trailing x, while false stops after {a: 1} and returns its one field.
        assertThrows(InvalidJsonException.class, () -> new ExtendedJsonParser().parse("{a: 1} x", true));
        assertEquals(1, new ExtendedJsonParser().parse("{a: 1} x", false).getFields().size());
    }

    @Test
    void sortDirectionsMustBeOneOrMinusOne() throws InvalidJsonException {
        QueryParser.parseSort("{a: 1, b: -1, score: {$meta: 'textScore'}}");
        assertThrows(InvalidJsonException.class, () -> QueryParser.parseSort("{a: 2}"));
    }
}
