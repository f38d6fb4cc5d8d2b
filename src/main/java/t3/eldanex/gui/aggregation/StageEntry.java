package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;

/**
 * One stage of the pipeline: its operator and specification text, its place and whether it is
 * included.
 */
public class StageEntry {
    /** Place in the pipeline, from 0. */
    int index;
    /** Place as the user sees it, from 1. */
    int position;
    private String operator;
    private String specification;
    private boolean included = true;
    private boolean modified;

    StageEntry(String operator, String specification) {
        this.operator = operator;
        this.specification = specification;
    }

    int getIndex() {
        return index;
    }

    int getDisplayNumber() {
        return position;
    }

    String getNumberText(boolean withName) {
        return withName ? "Stage " + position : String.valueOf(position);
    }

    String getOperator() {
        return operator;
    }

    void setOperator(String operator) {
        this.operator = operator;
    }

    String getSpecification() {
        return specification;
    }

    void setSpecification(String specification) {
        this.specification = specification;
    }

    public boolean isIncluded() {
        return included;
    }

    void setIncluded(boolean included) {
        this.included = included;
    }

    /** True while the specification is still an operator's template, so a new operator may replace it. */
    boolean isAutoFill() {
        // Any operator's template counts, not just this stage's own, so moving between untouched
        // templates keeps replacing them.
        return Arrays.stream(AggregationOperator.values()).anyMatch(known -> known.isTemplateDescription(specification));
    }

    void setModified(boolean modified) {
        this.modified = modified;
    }

    /** The stage as a pipeline document, e.g. {@code {$match: {...}}}. */
    public Document toDocument() {
        // A malformed specification makes parse throw; "$limit" with "10" gives {"$limit": 10}.
        return Document.parse("{\"" + operator + "\": " + specification + "}");
    }

    /** The top-level parts of the specification, shown under the stage in the flow tree. */
    List<StageGroupNode> getGroups() {
        List<StageGroupNode> groups = new ArrayList<>();
        try {
            Object spec = toDocument().get(operator);
            // Only a document specification has parts; a number such as $limit's or a string such
            // as $count's yields no children.
            if (spec instanceof Document) {
                ((Document) spec).forEach((key, value) -> groups.add(new StageGroupNode(this, key + ": "
                        + (value instanceof Document ? ((Document) value).toJson() : String.valueOf(value)))));
            }
        } catch (RuntimeException e) {
            // A parse error becomes one placeholder child, so the tree still shows the stage.
            groups.add(new StageGroupNode(this, "(invalid specification)"));
        }
        return groups;
    }
}
