/*
 * Turns one parsed Statement into MongoDB query documents, reading the statement's fields on every
 * call and keeping no other state. isFind decides whether filter, projection and sort are enough
 * for a plain find; otherwise pipeline builds the aggregation stages: a $lookup and $unwind per
 * join, a $match for WHERE, then either grouping ($group, a HAVING $match, $project) followed by
 * sort, skip and limit, or sort, skip and limit followed by the projection. filter and expr
 * recurse over the expression tree. expr takes a map of already computed expressions so that,
 * after $group, group keys and accumulators are referenced instead of recomputed.
 */
package t3.utils.sql.clause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * Translates a statement to a MongoDB find (filter, projection, sort) or aggregation pipeline.
 */
final class MongoTranslator {
    /**
     * SQL operators mapped to aggregation operators; expr looks here before FUNCTIONS, so a name
     * found in both resolves to the operator.
     */
    private static final Map<String, String> OPERATORS = Map.of("+", "$add", "-", "$subtract", "*", "$multiply",
            "/", "$divide", "%", "$mod", "||", "$concat");
    private static final Map<String, String> FUNCTIONS = Map.ofEntries(Map.entry("upper", "$toUpper"),
            Map.entry("lower", "$toLower"), Map.entry("length", "$strLenCP"), Map.entry("concat", "$concat"),
            Map.entry("abs", "$abs"), Map.entry("round", "$round"), Map.entry("ceil", "$ceil"),
            Map.entry("floor", "$floor"), Map.entry("year", "$year"), Map.entry("month", "$month"),
            Map.entry("day", "$dayOfMonth"));
    /**
     * Used when the constant stands on the left: "5 < x" becomes x $gt 5. Operators not listed
     * ($eq, $ne, $in, $nin) are kept as they are.
     */
    private static final Map<String, String> FLIPPED = Map.of("$gt", "$lt", "$lt", "$gt", "$gte", "$lte", "$lte", "$gte");

    private final Statement st;

    MongoTranslator(Statement statement) {
        this.st = statement;
    }

    /**
     * True only with no joins, no grouping, no DISTINCT, and each item either * or a column whose
     * output name equals its path. For example, "select a, b.c" is a find, while "select a as x"
     * needs a pipeline because a find cannot rename.
     */
    boolean isFind() {
        return st.joins.isEmpty() && !st.isGrouped() && !st.distinct && st.items.stream().allMatch(i -> i.getValue() instanceof Wildcard
                || (i.getValue() instanceof ColumnRef && ((ColumnRef) i.getValue()).getField().getName().equals(i.getKey())));
    }

    Document filter() {
        // An empty filter matches every document.
        return st.where == null ? new Document() : filter(st.where);
    }

    Document projection() {
        // A single * among the items returns whole documents, even if other columns are listed
        // too.
        if (st.items.stream().anyMatch(i -> i.getValue() instanceof Wildcard)) {
            return null;
        }
        Document projection = new Document();
        st.items.forEach(i -> projection.append(i.getKey(), 1));
        // _id is excluded unless it was selected by name.
        if (!projection.containsKey("_id")) {
            projection.append("_id", 0);
        }
        return projection;
    }

    Document sort() {
        Document sort = new Document();
        // Document keeps insertion order, so the sort keys stay in ORDER BY order, which matters
        // for multi-key sorts.
        st.orderBy.forEach(o -> sort.append(o.getKey(), o.getValue()));
        return sort;
    }

    List<Document> pipeline() {
        List<Document> stages = new ArrayList<>();
        for (Join join : st.joins) {
            // A cross join looks up with an empty pipeline, bringing the whole foreign collection
            // as an array under the alias; the $unwind below then gives one document per pair.
            if (join.getCondition() == null) {
                stages.add(new Document("$lookup", new Document("from", join.getCollection())
                        .append("pipeline", new ArrayList<>()).append("as", join.getAlias())));
            } else {
                Comparison on = (Comparison) join.getCondition();
                ColumnRef foreign = AstBuilder.joinSide(on, join.getAlias());
                // The side joinSide does not return is taken as the local field; the cast assumes
                // both sides of ON are columns.
                ColumnRef local = (ColumnRef) (foreign == on.getLeft() ? on.getRight() : on.getLeft());
                // The foreign path loses its "alias." prefix: alias "o" and field "o.customerId"
                // give substring(2), which is "customerId". The local path keeps its full form.
                stages.add(new Document("$lookup", new Document("from", join.getCollection())
                        .append("localField", local.getField().getName())
                        .append("foreignField", foreign.getField().getName().substring(join.getAlias().length() + 1))
                        .append("as", join.getAlias())));
            }
            // $unwind gives one document per matched element. Only a LEFT join keeps documents
            // with no match; every other join type drops them.
            stages.add(new Document("$unwind", new Document("path", "$" + join.getAlias())
                    .append("preserveNullAndEmptyArrays", join.getJoinType() == JoinType.LEFT)));
        }
        // WHERE runs after the lookups so it can test joined fields under their alias.
        if (st.where != null) {
            stages.add(new Document("$match", filter(st.where)));
        }
        // When grouping, sorting comes after the group stage, where ORDER BY names output columns.
        // Otherwise sort, skip and limit run before the projection, on document paths.
        if (st.isGrouped() || st.distinct) {
            group(stages);
            addSortAndLimits(stages);
        } else {
            addSortAndLimits(stages);
            Document fields = new Document();
            boolean wildcard = st.items.stream().anyMatch(i -> i.getValue() instanceof Wildcard);
            for (Pair<String, Node> item : st.items) {
                if (!(item.getValue() instanceof Wildcard)) {
                    Object value = expr(item.getValue(), Map.of());
                    // A column kept under its own path is an inclusion: "o.total": 1 keeps the joined
                    // document's field nested under o ($addFields, after a wildcard, takes the expression).
                    boolean samePath = !wildcard && ("$" + item.getKey()).equals(value);
                    fields.append(item.getKey(), samePath ? 1 : value);
                }
            }
            // With *, computed items are added to whole documents, and no stage is added when
            // there are none. Without *, $project keeps only the listed fields and drops _id
            // unless it was selected.
            if (wildcard && !fields.isEmpty()) {
                stages.add(new Document("$addFields", fields));
            } else if (!wildcard) {
                if (!fields.containsKey("_id")) {
                    fields.append("_id", 0);
                }
                stages.add(new Document("$project", fields));
            }
        }
        return stages;
    }

    /**
     * Groups by the GROUP BY expressions (or the selected ones for DISTINCT), computes each
     * aggregate once, filters with HAVING and projects the selected columns from the groups.
     */
    private void group(List<Document> stages) {
        // DISTINCT without GROUP BY groups by the selected expressions, giving one document per
        // distinct combination.
        List<Node> keys = st.distinct && !st.isGrouped() ? st.items.stream().map(Pair::getValue).collect(java.util.stream.Collectors.toList()) : st.groupBy;
        Map<String, Object> computed = new HashMap<>();
        Document id = new Document();
        for (int i = 0; i < keys.size(); i++) {
            id.append("g" + i, expr(keys.get(i), Map.of()));
            // Each key is stored as _id.g0, _id.g1 and so on, registered by its lower-cased text.
            // For example, GROUP BY dept gives _id {g0: "$dept"} and maps "dept" to "$_id.g0".
            computed.put(keys.get(i).getName().toLowerCase(), "$_id.g" + i);
        }
        // With no keys, _id is null and all documents form one group.
        Document group = new Document("_id", keys.isEmpty() ? null : id);
        // Keyed by lower-cased text, so SUM(x) in the select list and sum(x) in HAVING share one
        // accumulator.
        Map<String, Call> aggregates = new LinkedHashMap<>();
        st.items.forEach(i -> collectAggregates(i.getValue(), aggregates));
        if (st.having != null) {
            collectAggregates(st.having, aggregates);
        }
        int n = 0;
        for (Call call : aggregates.values()) {
            String name = "a" + n++;
            group.append(name, accumulator(call));
            // A plain aggregate is read from its field. For distinct aggregates the field holds a
            // set: count takes its $size, and the others apply their operator to it, e.g.
            // sum(distinct x) becomes {$sum: "$a0"}.
            computed.put(call.getName().toLowerCase(), !call.isDistinct() ? "$" + name
                    : call.getFunction().equals("count") ? new Document("$size", "$" + name)
                    : new Document("$" + call.getFunction(), "$" + name));
        }
        stages.add(new Document("$group", group));
        if (st.having != null) {
            // HAVING is evaluated after $group, through computed, so its aggregates and keys refer
            // to group fields.
            stages.add(new Document("$match", new Document("$expr", expr(st.having, computed))));
        }
        Document project = new Document("_id", 0);
        for (Pair<String, Node> item : st.items) {
            project.append(item.getKey(), expr(item.getValue(), computed));
        }
        stages.add(new Document("$project", project));
    }

    /**
     * Does not look inside an aggregate's arguments; literals and column references hold no
     * aggregates.
     */
    private static void collectAggregates(Node node, Map<String, Call> aggregates) {
        if (node instanceof Call) {
            Call call = (Call) node;
            if (call.isAggregate()) {
                aggregates.putIfAbsent(call.getName().toLowerCase(), call);
            } else {
                call.getArguments().forEach(a -> collectAggregates(a, aggregates));
            }
        } else if (node instanceof Comparison) {
            collectAggregates(((Comparison) node).getLeft(), aggregates);
            collectAggregates(((Comparison) node).getRight(), aggregates);
        }
    }

    /** count(x) counts values that are not null; a distinct aggregate collects the set first. */
    private Object accumulator(Call call) {
        // Only the first argument is used.
        Node arg = call.getArguments().get(0);
        if (call.getFunction().equals("count")) {
            if (arg instanceof Wildcard) {
                return new Document("$sum", 1);
            }
            if (call.isDistinct()) {
                return new Document("$addToSet", expr(arg, Map.of()));
            }
            // In BSON order null and missing values sort below all others, so $gt null yields 1
            // for each present, non-null value.
            return new Document("$sum", new Document("$cond", List.of(
                    new Document("$gt", List.of(expr(arg, Map.of()), null)), 1, 0)));
        }
        if (call.isDistinct()) {
            return new Document("$addToSet", expr(arg, Map.of()));
        }
        // The aggregate's name becomes the operator, e.g. avg becomes $avg.
        return new Document("$" + call.getFunction(), expr(arg, Map.of()));
    }

    private void addSortAndLimits(List<Document> stages) {
        if (!st.orderBy.isEmpty()) {
            stages.add(new Document("$sort", sort()));
        }
        // Skip comes before limit, so LIMIT counts rows after skipping: skip 10 and limit 5 give
        // rows 11 to 15.
        if (st.skip != null) {
            stages.add(new Document("$skip", st.skip));
        }
        if (st.limit != null) {
            stages.add(new Document("$limit", st.limit));
        }
    }

    /** A query filter; comparisons of a field with a constant use the plain form, others $expr. */
    Document filter(Node node) {
        if (node instanceof Call) {
            Call call = (Call) node;
            switch (call.getFunction()) {
                case "$and":
                case "$or":
                    List<Document> parts = new ArrayList<>();
                    call.getArguments().forEach(a -> parts.add(filter(a)));
                    return new Document(call.getFunction(), parts);
                case "$not":
                    // The query language has no top-level $not, so a one-element $nor negates the
                    // whole condition.
                    return new Document("$nor", List.of(filter(call.getArguments().get(0))));
                default:
                    break;
            }
        } else if (node instanceof Comparison) {
            Comparison c = (Comparison) node;
            // Column compared to a constant uses the plain query form, which can use indexes.
            if (c.getLeft() instanceof ColumnRef && c.getRight() instanceof Literal) {
                return match(((ColumnRef) c.getLeft()).getField().getName(), c.getOperator(), ((Literal) c.getRight()).getValue());
            }
            // A constant on the left is flipped to put the column first. A regex with the column
            // on the right falls through to $expr.
            if (c.getLeft() instanceof Literal && c.getRight() instanceof ColumnRef && !c.getOperator().equals("$regex")) {
                return match(((ColumnRef) c.getRight()).getField().getName(),
                        FLIPPED.getOrDefault(c.getOperator(), c.getOperator()), ((Literal) c.getLeft()).getValue());
            }
        } else if (node instanceof ColumnRef) {
            // A bare column as a condition means equality with true: WHERE active becomes {active:
            // true}.
            return new Document(((ColumnRef) node).getField().getName(), true);
        }
        // Everything else, such as a comparison of two columns, is written as $expr.
        return new Document("$expr", expr(node, Map.of()));
    }

    private static Document match(String path, String operator, Object value) {
        // The shorthand {path: value} would act as a regex match for a Pattern, so a Pattern under
        // $eq keeps the explicit form.
        if (operator.equals("$eq") && !(value instanceof Pattern)) {
            return new Document(path, value);
        }
        // $regex uses the shorthand {path: pattern}.
        return new Document(path, operator.equals("$regex") ? value : new Document(operator, value));
    }

    /** An aggregation expression; computed maps expression text to the field that already holds it. */
    Object expr(Node node, Map<String, Object> computed) {
        // Whole subexpressions are replaced first: after GROUP BY a + b, the text "a + b" becomes
        // "$_id.g0".
        Object done = computed.get(node.getName().toLowerCase());
        if (done != null) {
            return done;
        }
        if (node instanceof Literal) {
            Object value = ((Literal) node).getValue();
            // A string starting with "$" would be read as a field path, so it is wrapped in
            // $literal.
            return value instanceof String && ((String) value).startsWith("$") ? new Document("$literal", value) : value;
        }
        if (node instanceof ColumnRef) {
            String path = ((ColumnRef) node).getField().getName();
            // Also looked up by resolved path, for when the column's text differs from its path.
            Object group = computed.get(path.toLowerCase());
            return group != null ? group : "$" + path;
        }
        if (node instanceof Comparison) {
            Comparison c = (Comparison) node;
            Object left = expr(c.getLeft(), computed);
            if (c.getOperator().equals("$regex")) {
                Pattern p = (Pattern) ((Literal) c.getRight()).getValue();
                // Only the case-insensitive flag is carried over, as option "i".
                return new Document("$regexMatch", new Document("input", left).append("regex", p.pattern())
                        .append("options", (p.flags() & Pattern.CASE_INSENSITIVE) != 0 ? "i" : ""));
            }
            if (c.getOperator().equals("$nin")) {
                // Written as $not of $in, for use in an aggregation expression.
                return new Document("$not", List.of(new Document("$in", List.of(left, expr(c.getRight(), computed)))));
            }
            return new Document(c.getOperator(), List.of(left, expr(c.getRight(), computed)));
        }
        Call call = (Call) node;
        List<Object> args = new ArrayList<>();
        // A * argument becomes the constant 1.
        call.getArguments().forEach(a -> args.add(a instanceof Wildcard ? 1 : expr(a, computed)));
        String function = call.getFunction();
        switch (function) {
            case "$and":
            case "$or":
                return new Document(function, args);
            case "$not":
                return new Document("$not", args);
            case "substr":
            case "substring":
                // SQL positions start at 1 and $substrCP at 0, so 1 is subtracted. Without a
                // length, the string's full length is passed, taking the rest: substr(name, 2, 3)
                // becomes [name, 1, 3].
                return new Document("$substrCP", List.of(args.get(0), new Document("$subtract", List.of(args.get(1), 1)),
                        args.size() > 2 ? args.get(2) : new Document("$strLenCP", args.get(0))));
            case "trim":
                return new Document("$trim", new Document("input", args.get(0)));
            case "case":
                List<Document> branches = new ArrayList<>();
                // Arguments come as condition and result pairs, followed by the default: [c1, r1,
                // c2, r2, d].
                for (int i = 0; i + 1 < args.size(); i += 2) {
                    branches.add(new Document("case", args.get(i)).append("then", args.get(i + 1)));
                }
                return new Document("$switch", new Document("branches", branches).append("default", args.get(args.size() - 1)));
            case "cast":
                return new Document("$convert", new Document("input", args.get(0)).append("to", args.get(1)));
            default:
                String operator = OPERATORS.getOrDefault(function, FUNCTIONS.get(function));
                // A single argument is passed bare, except for $concat, which takes an array. For
                // example, upper(x) becomes {$toUpper: "$x"} and a + b becomes {$add: ["$a",
                // "$b"]}.
                return new Document(operator, args.size() == 1 && !operator.equals("$concat") ? args.get(0) : args);
        }
    }
}
