/*
 * Builds a two-column form of labels and fields for a find query and reports each edit through one
 * callback. The constructor creates the rows in order, and the getters read the values back.
 * setValues and loadQuery fill the fields while the loading flag holds the callback back.
 * getParseErrors checks the JSON parts apart from editing, so a caller can run it from the
 * callback.
 */
package mongo.utils;

import java.util.EnumMap;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.query.parsed.ParsedFindQuery;

/**
 * Edits the parts of a find query: filter, projection (when shown), sort, skip and limit. Every
 * edit runs the change callback.
 */
public class FindQueryPanel extends Composite {

    private final Text query;
    private final Text projection;
    private final Text sort;
    private final Spinner skip;
    private final Spinner limit;
    /**
     * True only while setValues writes the fields, so the Modify events those writes raise do not
     * reach the callback.
     */
    private boolean loading;

    public FindQueryPanel(Composite parent, boolean showProjection, Runnable onChange) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        query = text("Query:", onChange);
        // Null when the projection row is hidden; getProjection and setValues check for that.
        projection = showProjection ? text("Projection:", onChange) : null;
        sort = text("Sort:", onChange);
        skip = spinner("Skip:", onChange);
        limit = spinner("Limit:", onChange);
    }

    private Text text(String label, Runnable onChange) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addListener(SWT.Modify, e -> {
            if (!loading) {
                onChange.run();
            }
        });
        return text;
    }

    private Spinner spinner(String label, Runnable onChange) {
        new Label(this, SWT.NONE).setText(label);
        Spinner spinner = new Spinner(this, SWT.BORDER);
        // Selection 0, minimum 0, maximum Integer.MAX_VALUE, no decimal digits, step 1 and page
        // step 100, so skip and limit stay whole, non-negative numbers.
        spinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 100);
        spinner.addListener(SWT.Modify, e -> {
            if (!loading) {
                onChange.run();
            }
        });
        return spinner;
    }

    public String getQuery() {
        return query.getText();
    }

    public String getProjection() {
        // A hidden projection reads as empty text, which getParseErrors treats as valid.
        return projection == null ? "" : projection.getText();
    }

    public String getSort() {
        return sort.getText();
    }

    public int getSkip() {
        return skip.getSelection();
    }

    public int getLimit() {
        return limit.getSelection();
    }

    /** Shows the values without running the change callback. */
    public void setValues(String query, String projection, String sort, int skip, int limit) {
        // The text writes below fire SWT.Modify, and the spinner listeners check the same flag, so
        // a reload makes no callback calls.
        loading = true;
        this.query.setText(query == null ? "" : query);
        if (this.projection != null) {
            this.projection.setText(projection == null ? "" : projection);
        }
        this.sort.setText(sort == null ? "" : sort);
        this.skip.setSelection(skip);
        this.limit.setSelection(limit);
        loading = false;
    }

    public void loadQuery(ParsedFindQuery parsed) {
        setValues(parsed.getQuery(), parsed.getProjection(), parsed.getSort(), parsed.getSkip(), parsed.getLimit());
    }

    /** The parts whose text is not a JSON document, each with its error. */
    public Map<QueryPart, String> getParseErrors() {
        // The EnumMap keeps entries in QueryPart's declaration order; an empty map means all three
        // parts parse.
        Map<QueryPart, String> errors = new EnumMap<>(QueryPart.class);
        check(errors, QueryPart.QUERY, getQuery());
        check(errors, QueryPart.PROJECTION, getProjection());
        check(errors, QueryPart.SORT, getSort());
        return errors;
    }

    private static void check(Map<QueryPart, String> errors, QueryPart part, String json) {
        // Blank text means the part is left out, so it is not an error.
        if (json.isBlank()) {
            return;
        }
        try {
            // Only a failure matters here, and the parsed document is dropped; for example "{a: 1"
            // fails and its exception message is stored for the part.
            Document.parse(json);
        } catch (RuntimeException e) {
            errors.put(part, e.getMessage());
        }
    }
}
