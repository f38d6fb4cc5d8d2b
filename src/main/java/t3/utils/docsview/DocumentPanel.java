package t3.utils.docsview;

import com.mongodb.client.MongoCursor;

import java.util.ArrayList;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import t3.utils.docs.model.DocsModel;
import t3.utils.export.ExportOptions;
import t3.utils.options.ViewOptions;
import t3.utils.query.results.QueryResult;

/**
 * A document view for the results of a query: it shows the first page of documents the query
 * returns.
 */
public class DocumentPanel extends DocsView implements ExportableDocs {
    /** The number of documents read from a result. */
    public static final int PAGE_SIZE = 50;

    private Connection connection;
    private boolean editing;

    public DocumentPanel(Composite parent, Connection connection, DocsViewMode defaultView, ValueDisplayMode displayMode) {
        // The model and the view options are both sized with PAGE_SIZE.
        super(parent, new DocsModel(PAGE_SIZE), null, null, new ViewOptions(PAGE_SIZE, displayMode, false), null, SWT.NONE);
        this.connection = connection;
        // This also sets editing to false.
        setViewMode(defaultView);
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** An embedded view sits in a tab of another view, without margins of its own. */
    public void setEmbedded(boolean embedded) {
        ((GridLayout) getLayout()).marginWidth = embedded ? 0 : 5;
        ((GridLayout) getLayout()).marginHeight = embedded ? 0 : 5;
        layout(true);
    }

    /** Runs the query and shows the first page of its documents. */
    public void showResult(Connection connection, QueryResult result) {
        this.connection = connection;
        // Try-with-resources closes the cursor after the first page, even when reading throws, so
        // later pages are never read from it.
        try (MongoCursor<Document> cursor = result.execute()) {
            readPage(cursor);
        }
    }

    /** Shows the next page of documents from the cursor instead of the current ones. */
    protected void readPage(MongoCursor<Document> cursor) {
        // Emptying the model first makes the new page replace the earlier documents instead of
        // adding to them.
        model.setDocuments(new ArrayList<>());
        model.readBatch(cursor);
        // The view gets its own list, so later model changes leave the shown documents as they
        // are.
        setDocuments(new ArrayList<>(model.getDocuments()));
    }

    @Override
    public void switchToEditorMode() {
        super.switchToEditorMode();
        // Set after the super call, so a switch that throws leaves editing false.
        editing = true;
    }

    @Override
    public void setViewMode(DocsViewMode mode) {
        super.setViewMode(mode);
        // Any mode switch ends editing, so canClose() stops asking.
        editing = false;
    }

    /** Edits of the documents in the JSON editor are lost on closing, so the user confirms. */
    public boolean canClose() {
        // The dialog opens only while editing; answering no keeps the panel open.
        return !editing || MessageDialog.openQuestion(getShell(), "Discard edits", "Discard the edits of the documents?");
    }

    public void clear() {
        // Does not reset editing, so canClose() may still ask.
        setDocuments(new ArrayList<>());
    }

    @Override
    public void export() {
        exportDocs();
    }

    @Override
    public void export(ExportOptions options) {
        exportDocs();
    }
}
