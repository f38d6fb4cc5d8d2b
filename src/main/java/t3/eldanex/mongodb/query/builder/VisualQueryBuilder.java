/*
 * Builds a filter, a projection and a sort from three `QueryBar`s that share one sorted set of
 * field paths. Any row edit rebuilds that part as JSON and hands it to its consumer, unless
 * updating has been switched off. `setQuery` goes the other way, turning a `FindQuery` back into
 * rows. `setDocuments` adds field paths from sample documents, and `getState` stores the three
 * JSON strings.
 */
package t3.eldanex.mongodb.query.builder;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.DocumentSample;
import t3.utils.prefs.PreferenceNode;
import t3.utils.query.model.FindQuery;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;

/**
 * The Visual Query Builder beside a collection tab's results: filter, projection and sort put
 * together from rows of field, operator and value, written back into the tab's query boxes.
 */
public class VisualQueryBuilder extends Composite implements Persistable {

    private final QueryBar filterBar;
    private final QueryBar projectionBar;
    private final QueryBar sortBar;
    /**
     * Passed by reference to all three bars, so paths added here reach their field lists on their
     * next refresh or new row; sorted and free of duplicates.
     */
    private final TreeSet<String> fields = new TreeSet<>();
    /**
     * Starts true, so edits are written back until `setUpdating(false)` is called.
     */
    private boolean updating = true;

    private VisualQueryBuilder(Composite parent, Consumer<String> onQuery, Consumer<String> onProjection,
            Consumer<String> onSort, Runnable run) {
        super(parent, SWT.BORDER);
        setLayout(new GridLayout(1, false));
        // Each callback rebuilds its whole part from all rows, not only the edited one.
        filterBar = new QueryBar(this, "Query", QueryBar.FILTER_OPERATORS, fields, () -> changed(onQuery, getFilter()));
        projectionBar = new QueryBar(this, "Projection", new String[]{"include", "exclude"}, fields,
                () -> changed(onProjection, getProjection()));
        sortBar = new QueryBar(this, "Sort", new String[]{"ascending", "descending"}, fields, () -> changed(onSort, getSort()));
        Button runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run");
        runButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        runButton.addListener(SWT.Selection, e -> run.run());
    }

    public static VisualQueryBuilder create(Composite parent, Consumer<String> onQuery, Consumer<String> onProjection,
            Consumer<String> onSort, Runnable run) {
        return new VisualQueryBuilder(parent, onQuery, onProjection, onSort, run);
    }

    /** The sash weights stored for new tabs, or the defaults. */
    public static int[] loadWeights(PreferenceNode pref, int results, int builder) {
        // The two weights live under the keys "results" and "builder", each falling back to its
        // own default.
        return new int[]{pref.getInt("results", results), pref.getInt("builder", builder)};
    }

    public static void saveWeights(PreferenceNode pref, int[] weights) {
        // Only a pair of weights is stored; arrays of any other length are ignored.
        if (weights.length == 2) {
            pref.putInt("results", weights[0]);
            pref.putInt("builder", weights[1]);
        }
    }

    private void changed(Consumer<String> target, String json) {
        if (updating) {
            target.accept(json);
        }
    }

    /** While false, edits are not written back into the query boxes. */
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public String getFilter() {
        Document filter = new Document();
        // Rows are put in order, so a repeated field name keeps the condition of its last row.
        filterBar.rows().forEach(r -> filter.put(r[0], QueryBar.condition(r[1], r[2])));
        return filter.toJson();
    }

    public String getProjection() {
        Document p = new Document();
        // Any operator other than "include" gives 0.
        projectionBar.rows().forEach(r -> p.put(r[0], "include".equals(r[1]) ? 1 : 0));
        return p.toJson();
    }

    public String getSort() {
        Document s = new Document();
        // Any operator other than "descending" gives 1.
        sortBar.rows().forEach(r -> s.put(r[0], "descending".equals(r[1]) ? -1 : 1));
        return s.toJson();
    }

    /** Shows the tab's query in the rows; parts the rows cannot show stay in the query boxes. */
    public void setQuery(FindQuery query) {
        filterBar.clear();
        for (Map.Entry<String, Object> e : nonNull(query.getFilter()).entrySet()) {
            Object v = e.getValue();
            // A value becomes an operator row only if it is a one-key document whose key is a
            // listed operator: {age: {$gt: 5}} gives age, $gt, 5, while {age: {$gt: 5, $lt: 9}}
            // gives an $eq row holding the whole document as JSON.
            if (v instanceof Document && ((Document) v).size() == 1 && ((Document) v).keySet().iterator().next().startsWith("$")
                    && Arrays.asList(QueryBar.FILTER_OPERATORS).contains(((Document) v).keySet().iterator().next())) {
                Map.Entry<String, Object> op = ((Document) v).entrySet().iterator().next();
                filterBar.addRow(e.getKey(), op.getKey(), QueryBar.json(op.getValue()));
            } else {
                filterBar.addRow(e.getKey(), "$eq", QueryBar.json(v));
            }
        }
        projectionBar.clear();
        // Projection rows get a null value because those bars have no value column.
        nonNull(query.getProjection()).forEach((k, v) -> projectionBar.addRow(k, isZero(v) ? "exclude" : "include", null));
        sortBar.clear();
        nonNull(query.getSort()).forEach((k, v) -> sortBar.addRow(k, isMinusOne(v) ? "descending" : "ascending", null));
        layout(true, true);
    }

    private static Document nonNull(Document d) {
        return d == null ? new Document() : d;
    }

    private static boolean isZero(Object v) {
        // 0, 0.5 (truncated by `intValue`) and false exclude; every other value includes.
        return v instanceof Number && ((Number) v).intValue() == 0 || Boolean.FALSE.equals(v);
    }

    private static boolean isMinusOne(Object v) {
        // Any negative number sorts descending; everything else, non-numbers included, ascends.
        return v instanceof Number && ((Number) v).intValue() < 0;
    }

    /** Offers the field paths found in the sample in every row's field list. */
    public void setDocuments(DocumentSample sample) {
        // Paths from earlier samples are kept, since nothing here removes entries from the set.
        for (org.bson.Document d : sample.getDocuments()) {
            collectFields("", d);
        }
    }

    /**
     * Nested documents give dotted paths, so {a: {b: 1}} adds "a" and "a.b"; values that are not
     * documents, arrays included, are not descended into.
     */
    private void collectFields(String prefix, Document d) {
        for (Map.Entry<String, Object> e : d.entrySet()) {
            fields.add(prefix + e.getKey());
            if (e.getValue() instanceof Document) {
                collectFields(prefix + e.getKey() + ".", (Document) e.getValue());
            }
        }
    }

    public void clear() {
        filterBar.clear();
        projectionBar.clear();
        sortBar.clear();
    }

    public QueryBar getFilterBar() {
        return filterBar;
    }

    public QueryBar getProjectionBar() {
        return projectionBar;
    }

    public QueryBar getSortBar() {
        return sortBar;
    }

    @Override
    public PersistedState getState() {
        // The saved state carries type "VisualQueryBuilder" and version 1.
        PersistedState state = new PersistedState() {
            @Override
            public String getType() {
                return "VisualQueryBuilder";
            }

            @Override
            public int getVersion() {
                return 1;
            }
        };
        state.put("filter", getFilter());
        state.put("projection", getProjection());
        state.put("sort", getSort());
        return state;
    }
}
