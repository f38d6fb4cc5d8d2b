/*
 * Splits shell text into an optional collection name, a pipeline array and an options document,
 * and returns them as a ParsedAggregation. Text that does not match CALL is taken whole as the
 * arguments, so a bare pipeline gives a null collection.
 */
package t3.eldanex.gui.editor.aggregation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonArray;
import org.bson.Document;

import t3.utils.parsing.FindQueryParser;
import t3.utils.query.parsed.ParsedAggregation;

/**
 * Reads an aggregation from shell text such as db.getCollection("orders").aggregate([...], {...}),
 * db.orders.aggregate([...]) or a bare pipeline array.
 */
public class AggregationParser {

    /**
     * Group 2 is the quoted name inside getCollection, and group 1 makes the closing quote match
     * the opening one. Group 3 is a dotted name, kept lazy so it stops before ".aggregate". Group
     * 4 is everything inside the call's parentheses.
     */
    private static final Pattern CALL = Pattern.compile(
            "^\\s*db\\s*(?:\\.\\s*getCollection\\s*\\(\\s*([\"'])(.*?)\\1\\s*\\)|\\.\\s*([A-Za-z_$][\\w$.-]*?))\\s*\\.\\s*aggregate\\s*\\((.*)\\)\\s*;?\\s*$",
            Pattern.DOTALL);

    private final String text;

    public AggregationParser(String text) {
        this.text = text;
    }

    /** The parsed aggregation, or null when the text is not an aggregation. */
    public ParsedAggregation parse() {
        String collection = null;
        String args = text.trim();
        Matcher m = CALL.matcher(text);
        if (m.matches()) {
            collection = m.group(2) != null ? m.group(2) : m.group(3);
            args = m.group(4).trim();
        }
        if (!args.startsWith("[")) {
            return null;
        }
        // The index of the bracket that closes the pipeline; a negative result means it is never
        // closed.
        int end = FindQueryParser.closing(args, 0);
        if (end < 0) {
            return null;
        }
        String pipeline = args.substring(0, end + 1);
        String rest = args.substring(end + 1).trim();
        // For "[...], {allowDiskUse: true}", rest is ", {allowDiskUse: true}", so options becomes
        // "{allowDiskUse: true}". Anything other than a comma after the pipeline rejects the text.
        String options = "{}";
        if (rest.startsWith(",")) {
            options = rest.substring(1).trim();
            // The result is discarded: invalid options or pipeline JSON throw from these parse
            // calls rather than giving null.
            Document.parse(options);
        } else if (!rest.isEmpty()) {
            return null;
        }
        BsonArray.parse(pipeline);
        return new ParsedAggregation(collection, pipeline, options);
    }
}
