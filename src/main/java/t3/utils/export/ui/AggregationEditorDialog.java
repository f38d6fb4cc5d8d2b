/*
 * Edit form for an aggregation's pipeline and options, built in createDialogArea from the initial
 * texts. okPressed trims both texts and checks them with validate. On an error it shows the first
 * message in the red label and keeps the dialog open; otherwise it stores a ParsedAggregation for
 * getResult and closes. Cancel leaves the result null.
 */
package t3.utils.export.ui;

import org.bson.BsonArray;
import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection;
import t3.utils.query.parsed.ParsedAggregation;

/**
 * Edits the aggregation an export reads from: the pipeline (a JSON array of stages) and the
 * aggregate options (a JSON document). OK is refused, with the parse error shown, while either
 * text does not parse. {@link #open()} gives {@link #OK} (0) when accepted; {@link #getResult()}
 * then holds the edited aggregation on the same collection.
 */
public class AggregationEditorDialog extends Dialog {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private final String initialPipeline;
    private final String initialOptions;

    private Text pipelineText;
    private Text optionsText;
    private Label errorLabel;
    private ParsedAggregation result;

    public AggregationEditorDialog(Shell parent, Connection connection, String databaseName, String collectionName,
            String pipeline, String options) {
        super(parent);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        // Null texts become an empty pipeline and empty options, so the fields start with text
        // that parses.
        this.initialPipeline = pipeline == null ? "[]" : pipeline;
        this.initialOptions = options == null ? "{}" : options;
        // Resize and maximize are added to the default style so the pipeline field can grow with
        // the window.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Example: database "shop" and collection "orders" on connection "local" give "Edit
        // aggregation - shop.orders (local)"; with no connection, the parenthesis is dropped.
        shell.setText("Edit aggregation - " + databaseName + "." + collectionName
                + (connection != null ? " (" + connection.getName() + ")" : ""));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        new Label(area, SWT.NONE).setText("Pipeline (an array of stages):");
        pipelineText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        pipelineText.setText(initialPipeline);
        // Only the pipeline field takes extra vertical space; the options field keeps its 60-pixel
        // height hint.
        GridData pipelineData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pipelineData.heightHint = 260;
        pipelineText.setLayoutData(pipelineData);

        new Label(area, SWT.NONE).setText("Options:");
        optionsText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        optionsText.setText(initialOptions);
        GridData optionsData = new GridData(SWT.FILL, SWT.FILL, true, false);
        optionsData.heightHint = 60;
        optionsText.setLayoutData(optionsData);

        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(640, 520);
    }

    @Override
    protected void okPressed() {
        String pipeline = pipelineText.getText().trim();
        String options = optionsText.getText().trim();
        // Blank options are treated as an empty document, but a blank pipeline is passed to
        // validate as it is.
        if (options.isEmpty()) {
            options = "{}";
        }
        String error = validate(pipeline, options);
        if (error != null) {
            errorLabel.setText(error);
            // The layout is redone so the wrapping label grows to show the whole message.
            errorLabel.getParent().layout(true, true);
            return;
        }
        // Built only from texts that passed validate, using the collection name from the
        // constructor; the database and connection are not passed in.
        result = new ParsedAggregation(collectionName, pipeline, options);
        super.okPressed();
    }

    /** The parse error of the texts, or null when both parse. */
    static String validate(String pipeline, String options) {
        try {
            // Parsing requires a JSON array, and the loop then rejects any element that is not a
            // document, counting stages from 1. For example, "[{$match:{}}, 5]" gives "Stage 2 of
            // the pipeline is not a document".
            BsonArray stages = BsonArray.parse(pipeline);
            for (int i = 0; i < stages.size(); i++) {
                if (!stages.get(i).isDocument()) {
                    return "Stage " + (i + 1) + " of the pipeline is not a document";
                }
            }
        } catch (RuntimeException e) {
            // Any runtime exception during parsing is reported with its message appended.
            return "The pipeline is not a valid JSON array: " + e.getMessage();
        }
        // The pipeline is checked first, so when both texts are bad only the pipeline error is
        // shown.
        try {
            Document.parse(options);
        } catch (RuntimeException e) {
            return "The options are not a valid JSON document: " + e.getMessage();
        }
        return null;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** The accepted aggregation; null unless OK was pressed. */
    public ParsedAggregation getResult() {
        return result;
    }
}
