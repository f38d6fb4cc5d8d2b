/*
 * Displays a caller-supplied list of documents in a non-editable view and remembers that list so
 * it can be shown again. showDocuments stores and displays the list, clear blanks the display but
 * keeps the stored list, and refresh displays the stored list again.
 */
package t3.utils.docsview;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.app.AppController;
import t3.utils.docs.model.DocsModel;
import t3.utils.options.ViewOptions;

/**
 * A read-only documents view with Clear and Refresh buttons, for documents handed in as a list.
 */
public class DocsViewActions extends DocsView {

    /**
     * Last list given to showDocuments; it starts empty, so Refresh before any call shows nothing.
     */
    private List<Document> shown = List.of();

    public DocsViewActions(Composite parent, AppController app, ValueDisplayMode displayMode, ViewOptions options) {
        // The display mode passed in replaces the one in options, while batch size and the details
        // flag are copied over; app is not passed on.
        super(parent, new DocsModel(0), null, null,
                new ViewOptions(options.getBatchSize(), displayMode, options.isShowDetails()), null, SWT.NONE);
    }

    @Override
    protected void initToolbar() {
        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setText("Refresh");
        refreshItem.addSelectionListener(new RefreshSelectionAdapter(this));
        ToolItem clearItem = new ToolItem(toolBar, SWT.PUSH);
        clearItem.setText("Clear");
        clearItem.addSelectionListener(new ClearSelectionAdapter(this));
        // The base toolbar items are added after these, so Refresh and Clear come first.
        super.initToolbar();
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    public void showDocuments(List<Document> documents) {
        shown = documents;
        setDocuments(documents);
    }

    /** Empties the view; Refresh shows the handed-in documents again. */
    public void clear() {
        setDocuments(List.of());
    }

    public void refresh() {
        setDocuments(shown);
    }
}
