/*
 * Unit checks on StageEntry and AggregationOperator. A stage turns into a one-key pipeline
 * document, and a template-filled stage counts as auto-fill until its specification is edited. The
 * operators and templates offered depend on the server version and the collection name.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.connman.version.ServerVersion;

class StageEntryTest {

    @Test
    void stageBecomesAPipelineDocument() {
        StageEntry stage = new StageEntry("$match", "{ status: \"A\" }");
        assertEquals(new Document("$match", new Document("status", "A")), stage.toDocument());
    }

    @Test
    void templateIsReplacedOnlyWhileUntouched() {
        AggregationOperator match = AggregationOperator.MATCH;
        // Filled from the $match template for a 4.0 server, so the stage starts out as auto-fill.
        StageEntry stage = new StageEntry("$match", match.getTemplateDescription(ServerVersion.of(4, 0), "db", "c"));
        assertTrue(stage.isAutoFill());
        assertEquals(6, match.getCursorPosition());
        // Changing the operator keeps auto-fill, so a new template may still replace the text;
        // only editing the specification clears it.
        stage.setOperator("$group");
        assertTrue(stage.isAutoFill());
        stage.setSpecification("{ a: 1 }");
        assertFalse(stage.isAutoFill());
    }

    @Test
    void operatorsFollowTheServerVersion() {
        // $lookup is not offered for a 3.0 server, while $unionWith is offered for 4.4.
        assertFalse(AggregationOperator.getCompatibleOperators(ServerVersion.of(3, 0), "db", "c").contains(AggregationOperator.LOOKUP));
        assertTrue(AggregationOperator.getCompatibleOperators(ServerVersion.of(4, 4), "db", "c").contains(AggregationOperator.UNION_WITH));
        // The $out template names the collection with an _out suffix, as a quoted string.
        assertEquals("\"c_out\"", AggregationOperator.OUT.getTemplateDescription(ServerVersion.of(4, 0), "db", "c"));
    }
}
