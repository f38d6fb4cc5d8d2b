package mongo.utils;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.DocumentNode;
import t3.utils.reports.source.ReportSource;

/**
 * A report read from the server (server status, build info, collection statistics): one document
 * per entry, with where it came from.
 */
public class StatsReport {

    private final ReportSource source;
    /**
     * Kept in the order added. getDocuments hands out this list itself, so changes made through it
     * show here.
     */
    private final List<DocumentNode> documents = new ArrayList<>();

    public StatsReport(ReportSource source) {
        this.source = source;
    }

    public void add(DocumentNode document) {
        documents.add(document);
    }

    public List<DocumentNode> getDocuments() {
        return documents;
    }

    public ReportSource getSource() {
        return source;
    }
}
