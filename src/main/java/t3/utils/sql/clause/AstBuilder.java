/*
 * Turns the ANTLR parse tree of one SQL statement into a Statement for MongoDB, throwing
 * SqlSyntaxException for anything the checks below refuse. build reads FROM and the joins first,
 * because readFrom sets the ParseScope through which every field reference resolves; it then reads
 * select items, WHERE, GROUP BY and HAVING, checks grouping, matches ORDER BY against the items,
 * applies limits and calls translate. Expressions descend from OR through AND, NOT, predicates,
 * additive, multiplicative and unary levels down to primaries, building Call, Comparison, Literal,
 * ColumnRef and Wildcard nodes that carry their exact script text.
 */
package t3.utils.sql.clause;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.math3.util.Pair;
import org.bson.types.ObjectId;

import t3.utils.sql.clause.errors.SqlSyntaxException;
import t3.utils.sql.clause.grammar.SqlParser.*;

/**
 * Builds a statement from its parse tree and rejects what MongoDB cannot run.
 */
final class AstBuilder {
    /**
     * Scalar function names accepted in lower case; any other plain function call is rejected in
     * function(), while aggregates and COUNT are handled before this set is checked.
     */
    private static final Set<String> FUNCTIONS = Set.of("upper", "lower", "length", "concat", "substr", "substring",
            "trim", "abs", "round", "ceil", "floor", "year", "month", "day");
    /**
     * Maps SQL type names, looked up in lower case, to the normalized cast target, e.g. "varchar",
     * "text" and "char" all become "string", "bigint" becomes "long".
     */
    private static final Map<String, String> CASTS = Map.ofEntries(Map.entry("int", "int"), Map.entry("integer", "int"),
            Map.entry("smallint", "int"), Map.entry("bigint", "long"), Map.entry("long", "long"), Map.entry("double", "double"),
            Map.entry("float", "double"), Map.entry("real", "double"), Map.entry("decimal", "decimal"),
            Map.entry("numeric", "decimal"), Map.entry("string", "string"), Map.entry("varchar", "string"),
            Map.entry("char", "string"), Map.entry("text", "string"), Map.entry("bool", "bool"), Map.entry("boolean", "bool"),
            Map.entry("date", "date"), Map.entry("datetime", "date"), Map.entry("timestamp", "date"),
            Map.entry("objectid", "objectId"));

    /**
     * The full source; text() cuts each node's original wording out of it by token offsets.
     */
    private final String script;
    /**
     * Set by readFrom; field references and qualified stars resolve through it, so expressions can
     * only be built after readFrom has run.
     */
    private ParseScope scope;

    AstBuilder(String script) {
        this.script = script;
    }

    Statement build(StatementContext ctx) throws SqlSyntaxException {
        SelectStatementContext s = ctx.selectStatement();
        if (s == null) {
            throw error(ctx, "Only SELECT statements can be run on MongoDB");
        }
        // The statement keeps its own text and its start and stop offsets within the script.
        Statement st = new Statement(text(ctx), ctx.start.getStartIndex(), ctx.stop.getStopIndex());
        if (s.fromClause() == null) {
            throw error(s, "The query needs a FROM clause naming a collection");
        }
        // Must run before the select list, because select items and every later expression resolve
        // field names through the scope it creates.
        readFrom(st, s.fromClause());
        SelectClauseContext select = s.selectClause();
        if (select.topClause() != null) {
            // LIMIT or FETCH read later in readLimits replace this TOP value.
            st.limit = number(select.topClause().limitValue());
        }
        st.distinct = select.setQuantifier() != null && select.setQuantifier().K_DISTINCT() != null;
        for (SelectItemContext item : select.selectList().selectItem()) {
            st.items.add(selectItem(item));
        }
        if (s.whereClause() != null) {
            st.where = expression(s.whereClause().expression());
            // Checked here because a WHERE filter runs per document before any grouping.
            if (Statement.containsAggregate(st.where)) {
                throw error(s.whereClause(), "Aggregate functions are not allowed in WHERE; use HAVING");
            }
        }
        if (s.groupByClause() != null) {
            for (GroupingItemContext g : s.groupByClause().groupingList().groupingItem()) {
                st.groupBy.add(expression(g.expression()));
            }
        }
        if (s.havingClause() != null) {
            st.having = expression(s.havingClause().expression());
        }
        // Runs after GROUP BY and HAVING are read, since whether the statement counts as grouped
        // depends on them.
        checkGrouping(st, select);
        if (s.orderByClause() != null) {
            for (OrderingTermContext term : s.orderByClause().orderingList().orderingTerm()) {
                // Descending is -1 and everything else, including no direction, is 1, the MongoDB
                // sort convention.
                int direction = term.sortDirection() != null && term.sortDirection().K_DESC() != null ? -1 : 1;
                // ORDER BY is read after the select list because sortKey matches each term against
                // the selected items.
                st.orderBy.add(new Pair<>(sortKey(st, term), direction));
            }
        }
        readLimits(st, s);
        st.translate();
        return st;
    }

    private void readFrom(Statement st, FromClauseContext from) throws SqlSyntaxException {
        // The first source is the queried collection; a database qualifier is optional and leaves
        // st.database untouched when absent.
        st.collection = name(from.tableSource().collectionReference().collectionName().name());
        if (from.tableSource().collectionReference().databaseName() != null) {
            st.database = name(from.tableSource().collectionReference().databaseName().name());
        }
        scope = new ParseScope(alias(from.tableSource()));
        st.scope = scope;
        // Every join alias is registered before any ON clause is parsed, so the scope knows all
        // aliases when those expressions resolve.
        for (JoinClauseContext j : from.joinClause()) {
            scope.addJoin(alias(j.tableSource()));
        }
        for (JoinClauseContext j : from.joinClause()) {
            JoinType type = JoinType.INNER;
            if (j.joinType() != null) {
                // The join type is taken from the first token of the join type rule, upper-cased
                // to match the enum, e.g. "left" becomes LEFT.
                type = JoinType.valueOf(j.joinType().getStart().getText().toUpperCase(Locale.ROOT));
            }
            if (type == JoinType.RIGHT || type == JoinType.FULL) {
                throw error(j, type + " JOIN is not supported; use LEFT or INNER JOIN");
            }
            Node on = j.joinConstraint() == null ? null : expression(j.joinConstraint().expression());
            String alias = alias(j.tableSource());
            Join join = new Join(name(j.tableSource().collectionReference().collectionName().name()), alias, type, on);
            try {
                // Failures raised while collecting the join are turned into a syntax error at the
                // join's position.
                new JoinClause(scope).collect(join);
            } catch (NotImplementedException | IllegalArgumentException e) {
                throw error(j, e.getMessage());
            }
            // Accepts only a comparison of two plain fields where exactly one side is prefixed
            // with the joined alias, as decided by joinSide; e.g. with alias c, "o.id = c.orderId"
            // passes, while "c.a = c.b" or "o.id = 5" fail.
            if (on != null && (!(on instanceof Comparison) || !(((Comparison) on).getLeft() instanceof ColumnRef) || !(((Comparison) on).getRight() instanceof ColumnRef)
                    || joinSide((Comparison) on, alias) == null)) {
                throw error(j.joinConstraint(), "ON must compare a field of " + alias + " with a field read before it");
            }
            st.joins.add(join);
        }
    }

    /** The side of an ON comparison that names a field of the joined alias, or null. */
    static ColumnRef joinSide(Comparison on, String alias) {
        // Matching is by the text prefix "alias." on the resolved field name, e.g. for alias c,
        // "c.orderId" matches and "cust.id" does not.
        String prefix = alias + ".";
        boolean left = ((ColumnRef) on.getLeft()).getField().getName().startsWith(prefix);
        boolean right = ((ColumnRef) on.getRight()).getField().getName().startsWith(prefix);
        // Both sides or neither side belonging to the alias gives no usable join side.
        if (left == right) {
            return null;
        }
        return (ColumnRef) (left ? on.getLeft() : on.getRight());
    }

    /**
     * A source without an alias is known by its collection name.
     */
    private String alias(TableSourceContext source) {
        return source.tableAlias() != null ? name(source.tableAlias().name())
                : name(source.collectionReference().collectionName().name());
    }

    private Pair<String, Node> selectItem(SelectItemContext item) throws SqlSyntaxException {
        if (item.starItem() != null) {
            return new Pair<>("*", new Wildcard());
        }
        if (item.qualifiedStar() != null) {
            String qualifier = name(item.qualifiedStar().qualifier().name());
            // Resolving with "*" tells the main collection, which comes back as plain "*", apart
            // from a joined alias, whose path ends in ".*".
            String path = scope.resolve(qualifier, "*");
            if (path.equals("*")) {
                return new Pair<>("*", new Wildcard());
            }
            if (!scope.isAlias(qualifier)) {
                throw error(item, "Unknown collection alias " + qualifier);
            }
            // Drops the trailing ".*" so the item names the whole joined sub-document, e.g. "x.*"
            // becomes "x".
            String joined = path.substring(0, path.length() - 2);
            return new Pair<>(joined, new ColumnRef(text(item), new Field(joined)));
        }
        Node expr = expression(item.expression());
        String name;
        if (item.selectAlias() != null) {
            name = name(item.selectAlias().columnAlias().name());
        } else if (expr instanceof ColumnRef) {
            name = ((ColumnRef) expr).getField().getName();
        } else {
            // A computed column without an alias is named from its expression, with dots turned
            // into underscores and leading dollar signs removed.
            name = expr.getName().replace('.', '_').replaceFirst("^\\$+", "");
        }
        return new Pair<>(name, expr);
    }

    private void checkGrouping(Statement st, SelectClauseContext select) throws SqlSyntaxException {
        boolean wildcard = st.items.stream().anyMatch(i -> i.getValue() instanceof Wildcard);
        // A wildcard has no single expression to group or deduplicate on, so it is refused
        // whenever grouping or DISTINCT applies.
        if ((st.isGrouped() || st.distinct) && wildcard) {
            throw error(select, "SELECT * cannot be used with DISTINCT, GROUP BY or aggregate functions");
        }
        if (!st.isGrouped()) {
            return;
        }
        for (Pair<String, Node> item : st.items) {
            Node expr = item.getValue();
            // Every selected expression must either hold an aggregate or equal some GROUP BY
            // expression, e.g. "SELECT a, COUNT(*) ... GROUP BY a" passes but "SELECT b ... GROUP
            // BY a" fails.
            if (!Statement.containsAggregate(expr) && st.groupBy.stream().noneMatch(g -> sameExpression(g, expr))) {
                throw error(select, "'" + expr.getName() + "' must be in GROUP BY or inside an aggregate function");
            }
        }
    }

    static boolean sameExpression(Node a, Node b) {
        if (a instanceof ColumnRef && b instanceof ColumnRef) {
            // Two field references match by their Field; other nodes match by their expression
            // name, ignoring case.
            return ((ColumnRef) a).getField().equals(((ColumnRef) b).getField());
        }
        return a.getName().equalsIgnoreCase(b.getName());
    }

    /** Output names when grouping or distinct, else the document path of a field or of a field's alias. */
    private String sortKey(Statement st, OrderingTermContext term) throws SqlSyntaxException {
        Node expr = expression(term.expression());
        String plain = expr instanceof ColumnRef ? ((ColumnRef) expr).getField().getName() : null;
        for (Pair<String, Node> item : st.items) {
            // A term matches an item by the item's output name equal to the plain field name, or
            // by the same expression.
            if (item.getKey().equals(plain) || sameExpression(item.getValue(), expr)) {
                if (st.isGrouped() || st.distinct) {
                    return item.getKey();
                }
                if (item.getValue() instanceof ColumnRef) {
                    return ((ColumnRef) item.getValue()).getField().getName();
                }
                // Without grouping or DISTINCT the sort runs on stored documents, so only a
                // selected item that is a plain field has a path to sort on.
                throw error(term, "ORDER BY on a computed column is supported only with GROUP BY or DISTINCT");
            }
        }
        if (st.isGrouped() || st.distinct) {
            throw error(term, "ORDER BY must name a selected column when grouping");
        }
        if (plain == null) {
            throw error(term, "ORDER BY supports fields and selected columns");
        }
        // An unselected field can still be sorted on by its resolved path when the query is not
        // grouped.
        return plain;
    }

    private void readLimits(Statement st, SelectStatementContext s) throws SqlSyntaxException {
        if (s.limitClause() != null) {
            List<LimitValueContext> values = s.limitClause().limitValue();
            // The last value is always the limit; with two values the first is the skip, e.g.
            // "LIMIT 5, 10" skips 5 and returns 10.
            st.limit = number(values.get(values.size() - 1));
            if (values.size() == 2) {
                st.skip = number(values.get(0));
            }
        }
        if (s.offsetClause() != null) {
            // OFFSET is read after LIMIT, so it replaces a skip set by the two-value LIMIT form.
            st.skip = number(s.offsetClause().limitValue());
        }
        if (s.fetchClause() != null) {
            // FETCH without a count means one row; it is read last and so replaces LIMIT and TOP.
            st.limit = s.fetchClause().limitValue() == null ? 1 : number(s.fetchClause().limitValue());
        }
    }

    private int number(LimitValueContext ctx) throws SqlSyntaxException {
        try {
            // Values outside the int range, or not whole numbers, fail parsing and become a syntax
            // error.
            return Integer.parseInt(ctx.getText());
        } catch (NumberFormatException e) {
            throw error(ctx, "Expected a whole number, found " + ctx.getText());
        }
    }

    Node expression(ExpressionContext ctx) throws SqlSyntaxException {
        return or(ctx.orExpression());
    }

    private Node or(OrExpressionContext ctx) throws SqlSyntaxException {
        List<Node> parts = new ArrayList<>();
        for (AndExpressionContext and : ctx.andExpression()) {
            parts.add(and(and));
        }
        // A single operand is returned as is, so a plain condition is not wrapped in a one-element
        // $or; the same holds for $and below.
        return parts.size() == 1 ? parts.get(0) : new Call(text(ctx), "$or", parts, false);
    }

    private Node and(AndExpressionContext ctx) throws SqlSyntaxException {
        List<Node> parts = new ArrayList<>();
        for (NotExpressionContext not : ctx.notExpression()) {
            parts.add(not(not));
        }
        return parts.size() == 1 ? parts.get(0) : new Call(text(ctx), "$and", parts, false);
    }

    private Node not(NotExpressionContext ctx) throws SqlSyntaxException {
        if (ctx.K_NOT() != null) {
            // Recursion lets stacked NOTs nest, each adding one $not wrapper.
            return negate(ctx, not(ctx.notExpression()));
        }
        return predicate(ctx.predicate());
    }

    private Node negate(ParserRuleContext ctx, Node node) {
        return new Call(text(ctx), "$not", List.of(node), false);
    }

    private Node predicate(PredicateContext ctx) throws SqlSyntaxException {
        Node left = additive(ctx.additiveExpression());
        if (ctx.comparisonPredicate() != null) {
            String op = operator(ctx.comparisonPredicate().comparisonOperator().getText());
            return new Comparison(text(ctx), op, left, additive(ctx.comparisonPredicate().additiveExpression()));
        }
        if (ctx.inPredicate() != null) {
            List<Object> values = new ArrayList<>();
            for (ExpressionContext e : ctx.inPredicate().inList().expression()) {
                Node value = expression(e);
                // Each IN element must fold to a literal; its raw value, not the node, goes into
                // the list.
                if (!(value instanceof Literal)) {
                    throw error(e, "IN lists may only hold constants");
                }
                values.add(((Literal) value).getValue());
            }
            String op = ctx.inPredicate().K_NOT() != null ? "$nin" : "$in";
            return new Comparison(text(ctx), op, left, new Literal(text(ctx.inPredicate().inList()), values));
        }
        if (ctx.likePredicate() != null) {
            LikePredicateContext like = ctx.likePredicate();
            Node pattern = additive(like.additiveExpression());
            Character escape = null;
            if (like.escapeClause() != null) {
                // The escape character must be exactly one character long, e.g. ESCAPE '\' passes
                // and an empty or two-character string fails.
                String e = (String) literal(like.escapeClause().stringLiteral()).getValue();
                if (e.length() != 1) {
                    throw error(like.escapeClause(), "ESCAPE takes one character");
                }
                escape = e.charAt(0);
            }
            if (!(pattern instanceof Literal) || !(((Literal) pattern).getValue() instanceof String)) {
                throw error(like, "LIKE needs a string pattern");
            }
            // The LIKE pattern is turned into a regular expression here, so only a literal string
            // can be used.
            Pattern regex = new LikeToRegex((String) ((Literal) pattern).getValue(), escape, false).toPattern();
            Node match = new Comparison(text(ctx), "$regex", left, new Literal(pattern.getName(), regex));
            return like.K_NOT() != null ? negate(ctx, match) : match;
        }
        if (ctx.regexpPredicate() != null) {
            Node pattern = additive(ctx.regexpPredicate().additiveExpression());
            if (!(pattern instanceof Literal) || !(((Literal) pattern).getValue() instanceof String)) {
                throw error(ctx.regexpPredicate(), "REGEXP needs a string pattern");
            }
            Pattern regex;
            try {
                regex = Pattern.compile((String) ((Literal) pattern).getValue());
            } catch (PatternSyntaxException e) {
                // An invalid pattern is reported at parse time instead of reaching the server.
                throw error(ctx.regexpPredicate(), "Invalid REGEXP pattern: " + e.getDescription());
            }
            Node match = new Comparison(text(ctx), "$regex", left,
                    new Literal(pattern.getName(), regex));
            return ctx.regexpPredicate().K_NOT() != null ? negate(ctx, match) : match;
        }
        if (ctx.betweenPredicate() != null) {
            BetweenPredicateContext b = ctx.betweenPredicate();
            // BETWEEN is inclusive at both ends: "x BETWEEN 1 AND 5" becomes x >= 1 and x <= 5,
            // with NOT wrapping the whole range.
            Node range = new Call(text(ctx), "$and", List.of(
                    new Comparison(text(ctx), "$gte", left, additive(b.additiveExpression(0))),
                    new Comparison(text(ctx), "$lte", left, additive(b.additiveExpression(1)))), false);
            return b.K_NOT() != null ? negate(ctx, range) : range;
        }
        if (ctx.isNullPredicate() != null) {
            String op = ctx.isNullPredicate().K_NOT() != null ? "$ne" : "$eq";
            // IS NULL compares with $eq to null and IS NOT NULL with $ne.
            return new Comparison(text(ctx), op, left, new Literal("null", null));
        }
        return left;
    }

    private static String operator(String sql) {
        switch (sql) {
            case "=":
            case "==":
                return "$eq";
            case "!=":
            case "<>":
                return "$ne";
            case "<":
                return "$lt";
            case "<=":
                return "$lte";
            case ">":
                return "$gt";
            // Operators not listed above, such as ">=", map to $gte.
            default:
                return "$gte";
        }
    }

    private Node additive(AdditiveExpressionContext ctx) throws SqlSyntaxException {
        Node node = multiplicative(ctx.multiplicativeExpression(0));
        // Operators fold left to right, so "a - b + c" becomes ((a - b) + c); each Call is named
        // by the operator text itself.
        for (int i = 0; i < ctx.additiveOperator().size(); i++) {
            Node right = multiplicative(ctx.multiplicativeExpression(i + 1));
            node = new Call(text(ctx), ctx.additiveOperator(i).getText(), List.of(node, right), false);
        }
        return node;
    }

    private Node multiplicative(MultiplicativeExpressionContext ctx) throws SqlSyntaxException {
        Node node = unary(ctx.unaryExpression(0));
        for (int i = 0; i < ctx.multiplicativeOperator().size(); i++) {
            Node right = unary(ctx.unaryExpression(i + 1));
            node = new Call(text(ctx), ctx.multiplicativeOperator(i).getText(), List.of(node, right), false);
        }
        return node;
    }

    private Node unary(UnaryExpressionContext ctx) throws SqlSyntaxException {
        if (ctx.unaryOperator() == null) {
            return primary(ctx.primaryExpression());
        }
        Node operand = unary(ctx.unaryExpression());
        // Unary plus leaves the operand unchanged.
        if (ctx.unaryOperator().MINUS() == null) {
            return operand;
        }
        // A minus before a numeric literal is folded into a negative literal of the same kind,
        // e.g. "-5" gives the int -5; other numbers fall to the int branch.
        if (operand instanceof Literal && ((Literal) operand).getValue() instanceof Number) {
            Number n = (Number) ((Literal) operand).getValue();
            Object negated = n instanceof Double ? (Object) (-n.doubleValue())
                    : n instanceof Long ? (Object) (-n.longValue()) : (Object) (-n.intValue());
            return new Literal(text(ctx), negated);
        }
        // Any other negated expression becomes the subtraction 0 - operand.
        return new Call(text(ctx), "-", List.of(new Literal("0", 0), operand), false);
    }

    private Node primary(PrimaryExpressionContext ctx) throws SqlSyntaxException {
        if (ctx.literal() != null) {
            return literal(ctx.literal());
        }
        if (ctx.parenthesizedExpression() != null) {
            return expression(ctx.parenthesizedExpression().expression());
        }
        if (ctx.fieldReference() != null) {
            FieldReferenceContext f = ctx.fieldReference();
            // Path segments are joined with dots, then resolved against the optional qualifier
            // through the scope.
            String path = f.fieldPath().pathSegment().stream().map(p -> name(p.name())).collect(Collectors.joining("."));
            String qualifier = f.qualifier() == null ? null : name(f.qualifier().name());
            return new ColumnRef(text(ctx), new Field(scope.resolve(qualifier, path)));
        }
        if (ctx.caseExpression() != null) {
            List<Node> args = new ArrayList<>();
            // WHEN and THEN expressions are flattened into pairs, then the ELSE value is appended,
            // null when missing, e.g. "CASE WHEN a THEN 1 WHEN b THEN 2 END" gives [a, 1, b, 2,
            // null].
            for (WhenClauseContext when : ctx.caseExpression().whenClause()) {
                args.add(expression(when.expression(0)));
                args.add(expression(when.expression(1)));
            }
            ElseClauseContext otherwise = ctx.caseExpression().elseClause();
            args.add(otherwise == null ? new Literal("null", null) : expression(otherwise.expression()));
            return new Call(text(ctx), "case", args, false);
        }
        if (ctx.castExpression() != null) {
            String type = CASTS.get(name(ctx.castExpression().typeName().name()).toLowerCase(Locale.ROOT));
            if (type == null) {
                throw error(ctx.castExpression().typeName(), "Unsupported type " + ctx.castExpression().typeName().getText());
            }
            // The second argument carries the normalized target type name from CASTS.
            return new Call(text(ctx), "cast", List.of(expression(ctx.castExpression().expression()), new Literal(type, type)), false);
        }
        return function(ctx.functionCall());
    }

    private Node function(FunctionCallContext ctx) throws SqlSyntaxException {
        if (ctx.aggregateFunction() != null) {
            AggregateFunctionContext a = ctx.aggregateFunction();
            // Aggregate names are lower-cased, and the DISTINCT quantifier is kept on the Call.
            return new Call(text(ctx), a.aggregateName().getText().toLowerCase(Locale.ROOT),
                    List.of(expression(a.argument().expression())), distinct(a.setQuantifier()));
        }
        if (ctx.countFunction() != null) {
            CountArgumentContext arg = ctx.countFunction().countArgument();
            // COUNT(*) counts with a Wildcard operand instead of an expression.
            Node operand = arg.STAR() != null ? new Wildcard() : expression(arg.argument().expression());
            return new Call(text(ctx), "count", List.of(operand), distinct(arg.setQuantifier()));
        }
        String function = name(ctx.functionName().name()).toLowerCase(Locale.ROOT);
        if (!FUNCTIONS.contains(function)) {
            throw error(ctx, "Unsupported function " + function + "()");
        }
        List<Node> args = new ArrayList<>();
        if (ctx.functionArguments() != null) {
            for (ArgumentContext arg : ctx.functionArguments().argument()) {
                args.add(expression(arg.expression()));
            }
        }
        return new Call(text(ctx), function, args, false);
    }

    private static boolean distinct(SetQuantifierContext ctx) {
        return ctx != null && ctx.K_DISTINCT() != null;
    }

    private Literal literal(LiteralContext ctx) throws SqlSyntaxException {
        if (ctx.stringLiteral() != null) {
            return literal(ctx.stringLiteral());
        }
        if (ctx.numericLiteral() != null) {
            String n = ctx.getText();
            // A dot or an exponent marks a double, e.g. "1.5" or "1e3".
            if (n.contains(".") || n.toLowerCase(Locale.ROOT).contains("e")) {
                return new Literal(n, Double.valueOf(n));
            }
            long value = Long.parseLong(n);
            // Whole numbers become an int when they fit and a long otherwise, e.g. "42" is an int
            // and "3000000000" a long.
            return new Literal(n, value == (int) value ? (Object) (int) value : (Object) value);
        }
        if (ctx.booleanLiteral() != null) {
            return new Literal(ctx.getText(), ctx.booleanLiteral().K_TRUE() != null);
        }
        if (ctx.nullLiteral() != null) {
            return new Literal(ctx.getText(), null);
        }
        try {
            if (ctx.dateLiteral() != null) {
                String date = (String) literal(ctx.dateLiteral().stringLiteral()).getValue();
                // A date-only value becomes midnight UTC of that day.
                return new Literal(text(ctx), Date.from(LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant()));
            }
            if (ctx.timestampLiteral() != null) {
                String time = (String) literal(ctx.timestampLiteral().stringLiteral()).getValue();
                // A value ending in Z is read as an instant; otherwise a space separator is turned
                // into T and the local date-time is taken as UTC.
                Instant instant = time.endsWith("Z") ? Instant.parse(time)
                        : LocalDateTime.parse(time.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
                return new Literal(text(ctx), Date.from(instant));
            }
            String id = (String) literal(ctx.objectIdLiteral().stringLiteral()).getValue();
            return new Literal(text(ctx), new ObjectId(id));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            throw error(ctx, "Invalid value " + ctx.getText() + ": " + e.getMessage());
        }
    }

    private static Literal literal(StringLiteralContext ctx) {
        String s = ctx.getText();
        // Strips the enclosing quotes and turns each doubled quote into one, e.g. 'it''s' gives
        // it's.
        return new Literal(s, s.substring(1, s.length() - 1).replace("''", "'"));
    }

    /** The name as written, without its brackets, backquotes or double quotes. */
    static String name(NameContext ctx) {
        String s = ctx.getText();
        if (ctx.identifier() != null && s.length() > 1) {
            char first = s.charAt(0);
            if (first == '[') {
                return s.substring(1, s.length() - 1);
            } else if (first == '`' || first == '"') {
                // Inside backquotes or double quotes a doubled quote stands for one, e.g. `a``b`
                // gives a`b; bracketed names are only stripped.
                return s.substring(1, s.length() - 1).replace("" + first + first, "" + first);
            }
        }
        return s;
    }

    private String text(ParserRuleContext ctx) {
        // Math.max keeps the range non-negative when the stop token lies before the start, giving
        // an empty string instead of an exception.
        return script.substring(ctx.start.getStartIndex(), Math.max(ctx.start.getStartIndex(), ctx.stop.getStopIndex() + 1));
    }

    private static SqlSyntaxException error(ParserRuleContext ctx, String message) {
        // The error position is the start offset of the context in the script.
        return new SqlSyntaxException(message, ctx.start.getStartIndex());
    }
}
