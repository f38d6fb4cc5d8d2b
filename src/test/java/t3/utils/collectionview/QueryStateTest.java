/*
 * Checks QueryState, built from a JSON document of query options, for equality that ignores the
 * timestamp and for query text that lists only options with non-default values.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class QueryStateTest {

    private static QueryState state(String query, String sort, long time) {
        return new QueryState(new org.bson.Document("query", query).append("projection", "{}").append("sort", sort)
                .append("limit", 0).append("skip", 5).append("timestamp", time).toJson());
    }

    @Test
    void sameQueryAtAnotherTimeIsTheSameBookmark() {
        assertEquals(state("{a: 1}", "{}", 1), state("{a: 1}", "{}", 2));
        assertNotEquals(state("{a: 1}", "{}", 1), state("{a: 2}", "{}", 1));
    }

    @Test
    void queryTextListsOnlyChangedOptions() {
        // The empty projection and zero limit drop out, while the sort and the skip of 5 each get
        // their own line.
        assertEquals("{a: 1}\nsort: {b: -1}\nskip: 5", state("{a: 1}", "{b: -1}", 1).getQueryText());
        // A null source yields the empty filter.
        assertEquals("{}", new QueryState(null).getQueryText());
    }
}
