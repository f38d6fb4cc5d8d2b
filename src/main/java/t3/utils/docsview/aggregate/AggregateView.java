/*
 * Shows the documents of an aggregation run with a filter in front of them and a line of run times
 * at the bottom. Every list handed to setDocuments, including each page read from a cursor, passes
 * through the filter before the panel shows it. Whether the results can be edited depends only on
 * a flag that callers set; it does not depend on the connection. The status bar keeps the start
 * time, the first-batch duration and the end time, and rewrites its text whenever any of them
 * changes.
 */
package t3.utils.docsview.aggregate;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection;
import mongo.utils.DocsFilter;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.DocumentPanel;
import t3.utils.docsview.ValueDisplayMode;

/**
 * The results of an aggregation: the documents, filtered by the view's filter, above a status
 * bar with the times of the run. Results are read-only unless made editable.
 */
public abstract class AggregateView extends DocumentPanel {
    /**
     * Created after the panel's own widgets, so it is the last child in the panel's grid.
     */
    private final StatusBar statusBar;
    private DocsFilter filter = new DocsFilter();
    /**
     * Starts true; isEditable returns it unchanged.
     */
    private boolean editable = true;
    private String databaseName;

    protected AggregateView(Composite parent, Connection connection, DocsViewMode defaultView, ValueDisplayMode displayMode) {
        super(parent, connection, defaultView, displayMode);
        statusBar = new StatusBar(this);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setFirstBatchDuration(Duration duration) {
        statusBar.setDuration(duration);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected boolean isEditable() {
        return editable;
    }

    /** Shows only the documents the filter accepts; with refresh the shown ones are filtered again. */
    public void setFilter(DocsFilter filter, boolean refresh) {
        this.filter = filter;
        if (refresh) {
            // Filters the list getDocuments returns again, so documents that an earlier, stricter
            // filter dropped are not brought back by a looser one.
            setDocuments(getDocuments());
        }
    }

    @Override
    public void setDocuments(List<Document> documents) {
        // Each document is tested as its JSON text, and the ones the filter rejects never reach
        // the panel.
        super.setDocuments(documents.stream().filter(d -> filter.accepts(d.toJson())).collect(Collectors.toList()));
    }

    /** When the run started, how long the first batch took, and when it ended. */
    public static final class StatusBar extends Composite {
        /**
         * 24-hour clock without the date, e.g. 14:05:09.
         */
        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
        private final Label label;
        private LocalDateTime start;
        private Duration duration;
        private LocalDateTime end;

        StatusBar(Composite parent) {
            super(parent, SWT.NONE);
            setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            setLayout(new org.eclipse.swt.layout.FillLayout());
            label = new Label(this, SWT.NONE);
        }

        public void setStartTime(LocalDateTime start) {
            this.start = start;
            showTimes();
        }

        public void setDuration(Duration duration) {
            this.duration = duration;
            showTimes();
        }

        public void setEndTime(LocalDateTime end) {
            this.end = end;
            showTimes();
        }

        /**
         * Only the parts already known are written, joined by ", ". For example, a start at
         * 14:05:09 and a first batch of 120 ms give "Started 14:05:09, first batch after 120 ms".
         * A duration alone gives "first batch after 120 ms" with no leading comma.
         */
        private void showTimes() {
            StringBuilder text = new StringBuilder();
            if (start != null) {
                text.append("Started ").append(start.format(TIME));
            }
            if (duration != null) {
                text.append(text.length() > 0 ? ", " : "").append("first batch after ").append(duration.toMillis()).append(" ms");
            }
            if (end != null) {
                text.append(text.length() > 0 ? ", " : "").append("finished ").append(end.format(TIME));
            }
            label.setText(text.toString());
            // The text changes length, so the parent is laid out again so that the label gets room
            // for it.
            getParent().layout(true, true);
        }
    }
}
