package t3.utils.json;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonValue;

import t3.utils.data.json.parser.ExtendedJsonParser;

/** Parses the parts of a find query typed in shell JSON; an empty part is an empty document. */
public final class QueryParser {

    private QueryParser() {
    }

    public static BsonDocument parseQuery(String text) throws InvalidJsonException {
        // Blank text, including whitespace only, gives an empty document instead of a parse error.
        return StringUtils.isBlank(text) ? new BsonDocument() : new ExtendedJsonParser().parse(text, true).getDocument();
    }

    /** Each sort value must be 1, -1 or a document such as { $meta: "textScore" }. */
    public static BsonDocument parseSort(String text) throws InvalidJsonException {
        BsonDocument sort = parseQuery(text);
        for (var entry : sort.entrySet()) {
            BsonValue value = entry.getValue();
            // Any number equal to 1 or -1 counts, so 1.0 passes but 0 and 2 do not. Documents such
            // as $meta pass unchecked.
            boolean direction = value.isNumber() && Math.abs(value.asNumber().doubleValue()) == 1;
            if (!direction && !value.isDocument()) {
                throw new InvalidJsonException("Sort direction of " + entry.getKey() + " must be 1 or -1", null);
            }
        }
        return sort;
    }
}
