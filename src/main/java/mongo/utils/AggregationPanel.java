/*
 * Shows an aggregation read-only in one column: a labelled multi-line pipeline box that grows with
 * the panel, and a one-line options box. setAggregation fills both, showing null as empty.
 */
package mongo.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows an aggregation: its pipeline and its options. It is edited through the aggregation
 * editor.
 */
public class AggregationPanel extends Composite {

    private final Text pipeline;
    private final Text options;

    public AggregationPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(this, SWT.NONE).setText("Pipeline:");
        pipeline = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Gives the pipeline box a preferred height of 120 pixels while it still takes any extra
        // vertical space.
        data.heightHint = 120;
        pipeline.setLayoutData(data);
        new Label(this, SWT.NONE).setText("Options:");
        options = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public void setAggregation(String pipeline, String options) {
        // SWT Text.setText rejects null, hence the fallback to an empty string.
        this.pipeline.setText(pipeline == null ? "" : pipeline);
        this.options.setText(options == null ? "" : options);
    }
}
