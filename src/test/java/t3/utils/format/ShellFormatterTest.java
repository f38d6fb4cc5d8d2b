/*
 * Checks the code that ShellFormatter generates for a find query, in both the shell form and the
 * Java form. In the shell form only the parts that were set are written: an unset sort, skip or
 * limit adds no call. Each case builds a QueryPlan around a FindQuery and compares the formatted
 * text with an exact string.
 */
package t3.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import t3.utils.query.model.FindQuery;
import t3.utils.query.model.QueryPlan;

class ShellFormatterTest {

    @Test
    void mongoShellCodeHasOnlyTheSetParts() throws Exception {
        QueryPlan plain = new QueryPlan(null, FindQuery.create("shop", "orders").setQuery("{\"qty\": 5}", "{}"));
        // Only query and projection are set, so the shell text stops after find with no sort, skip
        // or limit calls.
        assertEquals("db.getCollection(\"orders\").find({\"qty\": 5}, {})", ShellFormatter.forLanguage("mongo shell").format(plain));

        QueryPlan paged = new QueryPlan(null, FindQuery.create("shop", "orders").setQuery("{}", "{\"_id\": 0}")
                .setSort("{\"qty\": -1}").setSkip(20).setLimit(10));
        // An unrecognised language name is expected to give the same shell form as "mongo shell".
        // Sort, skip and limit are appended in that order.
        assertEquals("db.getCollection(\"orders\").find({}, {\"_id\": 0}).sort({\"qty\": -1}).skip(20).limit(10)",
                ShellFormatter.forLanguage("unknown").format(paged));
    }

    @Test
    void javaCodeEscapesTheJson() throws Exception {
        QueryPlan plan = new QueryPlan(null, FindQuery.create("shop", "orders").setQuery("{\"name\": \"a\"}", "{}"));
        // The Java form puts the JSON inside Java string literals, so each inner quote comes out
        // as a backslash followed by a quote.
        String code = ShellFormatter.forLanguage("Java").format(plan);
        assertEquals("FindIterable<Document> result = client.getDatabase(\"shop\").getCollection(\"orders\")\n"
                + "    .find(Document.parse(\"{\\\"name\\\": \\\"a\\\"}\"))\n    .projection(Document.parse(\"{}\"));", code);
    }

    @Test
    void mongoShellCodeWritesDatesAsTheShellReadsThem() throws Exception {
        QueryPlan plan = new QueryPlan(null, FindQuery.create("shop", "orders")
                .setQuery("{\"created\": {\"$gte\": ISODate(\"2024-03-01T00:00:00Z\")}}", "{}"));
        // The ISODate written without milliseconds is expected back with ".000" added, the full
        // form the shell reads.
        assertEquals("db.getCollection(\"orders\").find({\"created\": {\"$gte\": ISODate(\"2024-03-01T00:00:00.000Z\")}}, {})",
                ShellFormatter.forLanguage("mongo shell").format(plan));
    }
}
