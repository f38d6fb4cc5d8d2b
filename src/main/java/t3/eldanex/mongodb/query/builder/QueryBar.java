/*
 * Holds one editable part of a query as a grid of rows under a title and a "+" button. Each row is
 * stored as an array of field combo, operator combo, value text (null for bars without values) and
 * remove button. Every edit or removal calls the shared `onChange` callback, and `rows` reads the
 * rows back as strings. The static helpers turn typed text into BSON values and conditions, and
 * values back into JSON text.
 */
package t3.eldanex.mongodb.query.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** One part of the Visual Query Builder: rows of field, operator and (for filters) value. */
public class QueryBar extends Composite {

    /**
     * Compared by identity: only a bar given this exact array gets a value column.
     */
    static final String[] FILTER_OPERATORS = {"$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$regex", "$exists", "$in"};

    private final String[] operators;
    private final Set<String> fields;
    private final Runnable onChange;
    private final Composite rowsArea;
    /**
     * Widget arrays per row; the array itself is the key used to remove its row.
     */
    private final List<Object[]> rowWidgets = new ArrayList<>();

    QueryBar(Composite parent, String title, String[] operators, Set<String> fields, Runnable onChange) {
        super(parent, SWT.NONE);
        this.operators = operators;
        this.fields = fields;
        this.onChange = onChange;
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(this, SWT.NONE).setText(title);
        Button add = new Button(this, SWT.PUSH);
        add.setText("+");
        add.addListener(SWT.Selection, e -> {
            // A new row starts blank with the first operator selected.
            addRow("", operators[0], "");
            getParent().layout(true, true);
        });
        rowsArea = new Composite(this, SWT.NONE);
        // Field, operator, optional value and remove button, so four columns with values and three
        // without.
        rowsArea.setLayout(new GridLayout(operators == FILTER_OPERATORS ? 4 : 3, false));
        rowsArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    }

    /** Adds a row; value is ignored by bars without values. */
    void addRow(String field, String operator, String value) {
        Combo f = new Combo(rowsArea, SWT.DROP_DOWN);
        f.setItems(fields.toArray(new String[0]));
        // Field and value text are set before their Modify listeners are added, so filling rows
        // from code does not call `onChange`.
        f.setText(field);
        f.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Combo op = new Combo(rowsArea, SWT.READ_ONLY);
        op.setItems(operators);
        op.setText(operator);
        Text v = null;
        if (operators == FILTER_OPERATORS) {
            v = new Text(rowsArea, SWT.BORDER);
            v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            v.setText(value == null ? "" : value);
            v.addListener(SWT.Modify, e -> onChange.run());
        }
        Button remove = new Button(rowsArea, SWT.PUSH);
        remove.setText("-");
        // The null value slot is kept so `rows` can report a null value for bars without values.
        Object[] row = {f, op, v, remove};
        remove.addListener(SWT.Selection, e -> {
            rowWidgets.remove(row);
            for (Object w : row) {
                if (w != null) {
                    ((org.eclipse.swt.widgets.Control) w).dispose();
                }
            }
            // The parent is laid out again so the shrunken grid also resizes the surrounding area.
            getParent().layout(true, true);
            onChange.run();
        });
        f.addListener(SWT.Modify, e -> onChange.run());
        op.addListener(SWT.Selection, e -> onChange.run());
        rowWidgets.add(row);
    }

    /** The rows with a field name as {field, operator, value}. */
    List<String[]> rows() {
        List<String[]> list = new ArrayList<>();
        for (Object[] r : rowWidgets) {
            String field = ((Combo) r[0]).getText().trim();
            // Rows with a blank field are left out, so an empty new row adds nothing to the query.
            if (!field.isEmpty()) {
                list.add(new String[]{field, ((Combo) r[1]).getText(), r[2] == null ? null : ((Text) r[2]).getText()});
            }
        }
        return list;
    }

    void clear() {
        // A copy is iterated while widgets are disposed; the row list is emptied afterwards in one
        // step.
        for (Object[] r : new ArrayList<>(rowWidgets)) {
            for (Object w : r) {
                if (w != null) {
                    ((org.eclipse.swt.widgets.Control) w).dispose();
                }
            }
        }
        rowWidgets.clear();
    }

    /** Offers the currently known field paths in every row. */
    public void refresh() {
        for (Object[] r : rowWidgets) {
            Combo f = (Combo) r[0];
            // `setItems` would clear the typed field text, so the text is saved and put back.
            String text = f.getText();
            f.setItems(fields.toArray(new String[0]));
            f.setText(text);
        }
        layout(true, true);
    }

    /** A value typed as JSON (number, string in quotes, object...) or as plain text. */
    static Object value(String text) {
        try {
            // The text is parsed as the value of a one-key JSON document: "5" gives the number 5
            // and "\"a\"" gives the string a; text that fails to parse is returned unchanged.
            return Document.parse("{\"v\": " + text + "}").get("v");
        } catch (Exception e) {
            return text;
        }
    }

    static Object condition(String operator, String text) {
        Object v = value(text);
        // `$eq` gives the bare value, any other operator wraps it, so "$gt" with "5" gives {"$gt":
        // 5}.
        return "$eq".equals(operator) ? v : new Document(operator, v);
    }

    static String json(Object value) {
        String doc = new Document("v", value).toJson();
        // The value's JSON is the part after the first colon, which follows the "v" key, up to the
        // closing brace; {"v": 5} gives "5".
        return doc.substring(doc.indexOf(':') + 1, doc.length() - 1).trim();
    }
}
