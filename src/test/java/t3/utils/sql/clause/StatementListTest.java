package t3.utils.sql.clause;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.parsing.ParseException;

/** SQL statements to MongoDB finds and pipelines, and the statements that are refused. */
class StatementListTest {

    /**
     * Requires exactly one parsed statement, so a test fails if the SQL splits into several
     * statements or yields none.
     */
    private static Statement only(String sql) throws ParseException {
        StatementList list = StatementList.parse(sql);
        assertEquals(1, list.size());
        return list.statementAt(0);
    }

    @Test
    void plainSelectBecomesFind() throws ParseException {
        Statement s = only("select name from [my coll] where age >= 21 and not (name like 'J%') order by age desc limit 5 offset 10");
        assertTrue(s.isFind());
        assertEquals("my coll", s.getCollection());
        assertEquals(Document.parse("{name: 1, _id: 0}"), s.getProjection());
        assertEquals(Document.parse("{age: -1}"), s.getSort());
        assertEquals(10, s.getSkip());
        assertEquals(5, s.getLimit());
        // AND becomes $and, NOT wraps its single operand in $nor, and LIKE 'J%' becomes the regex
        // ^J.*$ with the i option, so it matches regardless of case.
        assertEquals("{\"$and\": [{\"age\": {\"$gte\": 21}}, {\"$nor\": [{\"name\": {\"$regularExpression\": {\"pattern\": \"^J.*$\", \"options\": \"i\"}}}]}]}",
                s.getFilter().toJson());
    }

    @Test
    void constantOnTheLeftIsFlippedAndFieldComparisonsUseExpr() throws ParseException {
        // 5 < a is rewritten with the field on the left, as a > 5. A comparison between two fields
        // cannot use the plain query form, so it goes through $expr with $-prefixed paths.
        assertEquals(Document.parse("{a: {$gt: 5}}"), only("select * from t where 5 < a").getFilter());
        assertEquals(Document.parse("{$expr: {$gt: ['$a', '$b']}}"), only("select * from t where a > b").getFilter());
    }

    @Test
    void groupingBecomesPipelineWithHavingAndOrderOnOutputNames() throws ParseException {
        Statement s = only("select city, count(*) as n from users u where u.active = true group by city having count(*) > 1 order by n desc");
        assertFalse(s.isFind());
        // The WHERE adds a stage ahead of $group, so $group sits at index 1 here but at index 0 in
        // the DISTINCT query below, which has no WHERE. Group keys are named g0 and aggregates a0;
        // HAVING compares the internal a0, while ORDER BY uses the output name n.
        assertEquals(5, s.getPipeline().size());
        assertEquals(Document.parse("{$group: {_id: {g0: '$city'}, a0: {$sum: 1}}}"), s.getPipeline().get(1));
        assertEquals(Document.parse("{$match: {$expr: {$gt: ['$a0', 1]}}}"), s.getPipeline().get(2));
        assertEquals(Document.parse("{$sort: {n: -1}}"), s.getPipeline().get(4));
        Statement distinct = only("select city, sum(distinct age) as s from users group by city");
        // sum(distinct) collects the distinct ages with $addToSet during grouping, and the
        // $project stage then sums that set.
        assertEquals(Document.parse("{$group: {_id: {g0: '$city'}, a0: {$addToSet: '$age'}}}"), distinct.getPipeline().get(0));
        assertEquals(Document.parse("{$sum: '$a0'}"), ((Document) distinct.getPipeline().get(1).get("$project")).get("s"));
    }

    @Test
    void joinBecomesLookupOnTheFieldsOfTheOnComparison() throws ParseException {
        Statement s = only("select u.name, o.total from users u left join orders o on o.userId = u._id");
        // The ON sides are assigned to tables by alias: o.userId belongs to the joined orders and
        // becomes foreignField, and u._id becomes localField. A LEFT JOIN keeps users that have no
        // match by unwinding with preserveNullAndEmptyArrays.
        assertEquals(Document.parse("{$lookup: {from: 'orders', localField: '_id', foreignField: 'userId', as: 'o'}}"), s.getPipeline().get(0));
        assertEquals(Document.parse("{$unwind: {path: '$o', preserveNullAndEmptyArrays: true}}"), s.getPipeline().get(1));
    }

    @Test
    void statementAtFindsTheStatementAroundTheCaret() throws ParseException {
        StatementList list = StatementList.parse("select * from a;\nselect * from b;\n");
        // Each statement line is 17 characters long, so offset 3 falls in the first statement and
        // 20 in the second. Offset 34, the end of the whole text, still selects the last
        // statement.
        assertEquals("a", list.statementAt(3).getCollection());
        assertEquals("b", list.statementAt(20).getCollection());
        assertEquals("b", list.statementAt(34).getCollection());
    }

    @Test
    void refusesWhatMongoDbCannotRunWithThePosition() {
        ParseException e = assertThrows(ParseException.class, () -> StatementList.parse("select a from t;\nupdate t set a = 1"));
        // 17 is where the second statement starts, at the first character of update.
        assertEquals(17, e.getPosition());
        // Also refused: an aggregate mixed with a plain column without GROUP BY, a join whose ON
        // uses > instead of =, and an aggregate inside WHERE.
        assertThrows(ParseException.class, () -> StatementList.parse("select a, count(*) from t"));
        assertThrows(ParseException.class, () -> StatementList.parse("select * from a join b on a.x > b.y"));
        assertThrows(ParseException.class, () -> StatementList.parse("select * from t where sum(a) > 1"));
        ParseException syntax = assertThrows(ParseException.class, () -> StatementList.parse("select a form t"));
        // 14 is the offset of the final t in select a form t.
        assertEquals(14, syntax.getPosition());
    }
}
