package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.version.ServerVersion;

/**
 * The stage operators offered in the operator list, the server version that introduced each,
 * and the template a new stage starts with ({@code |} marks the caret).
 */
enum AggregationOperator {
    /**
     * Order here is the order of the operator list; each row gives the name, the major and minor
     * parts of the first server version with it, and the template.
     */
    MATCH("$match", 2, 2, "{\n    |\n}"),
    PROJECT("$project", 2, 2, "{\n    |\n}"),
    GROUP("$group", 2, 2, "{\n    _id: |,\n}"),
    SORT("$sort", 2, 2, "{\n    |: 1\n}"),
    LIMIT("$limit", 2, 2, "|10"),
    SKIP("$skip", 2, 2, "|10"),
    UNWIND("$unwind", 2, 2, "{\n    path: \"$|\",\n    preserveNullAndEmptyArrays: false\n}"),
    LOOKUP("$lookup", 3, 2, "{\n    from: \"|\",\n    localField: \"\",\n    foreignField: \"\",\n    as: \"\"\n}"),
    SAMPLE("$sample", 3, 2, "{\n    size: |10\n}"),
    ADD_FIELDS("$addFields", 3, 4, "{\n    |\n}"),
    COUNT("$count", 3, 4, "\"|count\""),
    BUCKET("$bucket", 3, 4, "{\n    groupBy: \"$|\",\n    boundaries: [],\n    default: \"other\"\n}"),
    BUCKET_AUTO("$bucketAuto", 3, 4, "{\n    groupBy: \"$|\",\n    buckets: 5\n}"),
    FACET("$facet", 3, 4, "{\n    |: []\n}"),
    GRAPH_LOOKUP("$graphLookup", 3, 4, "{\n    from: \"|\",\n    startWith: \"\",\n    connectFromField: \"\",\n    connectToField: \"\",\n    as: \"\"\n}"),
    REPLACE_ROOT("$replaceRoot", 3, 4, "{\n    newRoot: \"$|\"\n}"),
    SORT_BY_COUNT("$sortByCount", 3, 4, "\"$|\""),
    REDACT("$redact", 2, 6, "{\n    $cond: {\n        if: |,\n        then: \"$$DESCEND\",\n        else: \"$$PRUNE\"\n    }\n}"),
    GEO_NEAR("$geoNear", 2, 4, "{\n    near: { type: \"Point\", coordinates: [|0, 0] },\n    distanceField: \"distance\"\n}"),
    SET("$set", 4, 2, "{\n    |\n}"),
    UNSET("$unset", 4, 2, "\"|\""),
    REPLACE_WITH("$replaceWith", 4, 2, "\"$|\""),
    UNION_WITH("$unionWith", 4, 4, "{\n    coll: \"|\",\n    pipeline: []\n}"),
    OUT("$out", 2, 6, "\"|\""),
    MERGE("$merge", 4, 2, "{\n    into: \"|\"\n}");

    private final String operatorName;
    private final ServerVersion since;
    private final String template;

    AggregationOperator(String operatorName, int major, int minor, String template) {
        this.operatorName = operatorName;
        // LOOKUP's 3, 2 becomes version 3.2, the lowest server that is offered it.
        this.since = ServerVersion.of(major, minor);
        this.template = template;
    }

    String getOperatorName() {
        return operatorName;
    }

    /** The operators the server of that version supports; $out and $merge come last. */
    static List<AggregationOperator> getCompatibleOperators(ServerVersion version, String database, String collection) {
        List<AggregationOperator> result = new ArrayList<>();
        for (AggregationOperator operator : values()) {
            // A null version offers every operator.
            if (version == null || version.isAtLeast(operator.since)) {
                result.add(operator);
            }
        }
        return result;
    }

    static AggregationOperator fromOperatorName(String name) {
        for (AggregationOperator operator : values()) {
            if (operator.operatorName.equals(name)) {
                return operator;
            }
        }
        // Null when no constant has that name; the match is case-sensitive.
        return null;
    }

    /** The template without the caret mark; $out writes to the collection name plus "_out". */
    String getTemplateDescription(ServerVersion version, String database, String collection) {
        String text = template.replace("|", "");
        // For OUT the template is ignored: collection "orders" gives "orders_out" in quotes.
        return this == OUT ? "\"" + collection + "_out\"" : text;
    }

    /** Where the caret goes in a fresh template. */
    int getCursorPosition() {
        // Every template holds exactly one |, so this is never -1; LIMIT gives 0 and MATCH gives
        // 6.
        return template.indexOf('|');
    }

    /** True while the text is still the untouched template, white space aside. */
    boolean isTemplateDescription(String text) {
        // Dropping all white space lets re-indented template text still count as untouched; null
        // never matches.
        return text != null && text.replaceAll("\\s", "").equals(template.replace("|", "").replaceAll("\\s", ""));
    }
}
