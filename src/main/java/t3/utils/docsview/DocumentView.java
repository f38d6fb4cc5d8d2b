package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import app.docsview.menu.DocumentContextMenu;
import app.docsview.menu.MenuActions;
import t3.utils.collection.CollectionView;
import t3.utils.docs.model.DocsModel;
import t3.utils.options.ViewOptions;

/**
 * The documents view of a query tab: edits are written to the tab's collection and refresh runs
 * the tab's query again.
 */
public class DocumentView extends DocsView {

    private final DocumentsQuerySource source;
    private boolean copyAllowed = true;
    private boolean editAllowed = true;

    public DocumentView(Composite parent, DocumentsQuerySource source, ViewOptions options) {
        // The collection view is null when there is no source or the source has no collection.
        super(parent, new DocsModel(0), null, viewOf(source), options, "No documents", SWT.NONE);
        this.source = source;
        // the collection tab's own toolbar carries the tree/table/JSON switches
        toolBar.setVisible(false);
        ((org.eclipse.swt.layout.GridData) toolBar.getLayoutData()).exclude = true;
    }

    private static CollectionView viewOf(DocumentsQuerySource source) {
        // A missing source is treated like a source without a collection.
        MongoCollection<Document> collection = source == null ? null : source.getMongoCollection();
        return collection == null ? null : new CollectionView(collection.getNamespace().getDatabaseName(),
                collection.getNamespace().getCollectionName());
    }

    /**
     * Sets whether documents may be copied and edited, the layout, the field the documents are
     * ordered by and the search text; a null layout or search text keeps the current one.
     */
    public void configure(boolean copyAllowed, boolean editAllowed, DocsViewMode layout, String sort, String filter) {
        this.copyAllowed = copyAllowed;
        this.editAllowed = editAllowed;
        if (layout != null) {
            setViewMode(layout);
        }
        if (filter != null) {
            panes.searchPane().searchBox().getTextWidget().setText(filter);
        }
        // Unlike the layout and the search text, the sort field is set even when null.
        setSortField(sort);
    }

    @Override
    public void setViewMode(DocsViewMode mode) {
        super.setViewMode(mode);
        if (source != null) {
            source.viewModeChanged(mode);
        }
    }

    /** How values show in the tree and the table. */
    public void setFormat(ValueDisplayMode format) {
        // Batch size and details are kept; only the value format changes before the documents are
        // shown again.
        options = new ViewOptions(options.getBatchSize(), format, options.isShowDetails());
        showDocuments();
    }

    /** The view now shows the documents of another collection of the same database. */
    public void showCollection(String collection) {
        // With no current view the new view's database is null.
        view = new CollectionView(view == null ? null : view.getDatabase(), collection);
        showDocuments();
    }

    @Override
    public DocsViewState getState() {
        DocsViewState state = super.getState();
        state.setCopyEnabled(copyAllowed);
        // Editing needs both this view's flag and the state the base view computed.
        state.setEditEnabled(editAllowed && state.isEditEnabled());
        return state;
    }

    /** Fills the context menu: the tab behind the view adds its items around the view's. */
    public void fillMenu(Menu menu, DocsViewState state, BiConsumer<Menu, DocsViewState> viewItems) {
        // Needs a source; the source decides where the view's own items go.
        source.fillMenu(menu, state, viewItems);
    }

    @Override
    protected MenuListener createMenuListener(Menu menu) {
        return new DocumentContextMenu(this, new MenuActions());
    }

    /** The panel that holds the context menu. */
    public DocumentView getContentPanel() {
        return this;
    }

    @Override
    protected boolean isEditable() {
        // Documents are editable only when the source gives a collection to write to.
        return source != null && source.getMongoCollection() != null;
    }

    @Override
    public void onRefresh() {
        source.requestRefresh(true);
    }

    private static Bson byId(Document doc) {
        // A document without _id gives a filter on a null _id.
        return Filters.eq("_id", doc.get("_id"));
    }

    /**
     * Writes to the stored document only the fields that the edit set, changed or removed in the
     * shown one: what the query's projection left out of it stays as stored.
     */
    public static void updateChanges(MongoCollection<Document> collection, Document shown, Document edited) {
        // Example: shown {a:1, b:{c:2, d:3}}, edited {a:1, b:{c:5}, e:4} gives set b.c=5, set e=4
        // and unset b.d.
        List<Bson> changes = new ArrayList<>();
        addChanges("", shown, edited, changes);
        // No changes means no write at all.
        if (!changes.isEmpty()) {
            collection.updateOne(byId(shown), Updates.combine(changes));
        }
    }

    private static void addChanges(String prefix, Document shown, Document edited, List<Bson> changes) {
        edited.forEach((key, value) -> {
            Object old = shown.get(key);
            // Only when both sides are documents does the comparison go deeper; otherwise the new
            // value is set whole.
            if (old instanceof Document && value instanceof Document) {
                addChanges(prefix + key + ".", (Document) old, (Document) value, changes);
            } else if (!shown.containsKey(key) || !Objects.equals(old, value)) {
                changes.add(Updates.set(prefix + key, value));
            }
        });
        // Keys dropped in the edit are unset, at any depth through the recursion.
        shown.keySet().stream().filter(key -> !edited.containsKey(key)).forEach(key -> changes.add(Updates.unset(prefix + key)));
    }

    @Override
    protected void updateDocument(int index, Document doc) {
        // The shown document must be read before the base view replaces it.
        updateChanges(source.getMongoCollection(), getDocuments().get(index), doc);
        super.updateDocument(index, doc);
    }

    /** Writes every document of the list and deletes those that are no longer in it. */
    @Override
    protected void replaceAll(java.util.List<Document> docs) {
        MongoCollection<Document> collection = source.getMongoCollection();
        java.util.Set<Object> kept = new java.util.HashSet<>();
        for (Document doc : docs) {
            kept.add(doc.get("_id"));
            // The shown documents are still the old ones here, because the base view is updated
            // last.
            Document shown = getDocuments().stream().filter(old -> Objects.equals(old.get("_id"), doc.get("_id"))).findFirst().orElse(null);
            if (shown != null) {
                updateChanges(collection, shown, doc);
            } else if (!doc.containsKey("_id")) {
                // The driver gives the document an _id on insert.
                collection.insertOne(doc);
            } else {
                // An _id that is not shown is written whole, and created if it is not stored yet.
                collection.replaceOne(byId(doc), doc, new com.mongodb.client.model.ReplaceOptions().upsert(true));
            }
        }
        // Deletes run only after every document of the list has been written.
        for (Document old : getDocuments()) {
            if (!kept.contains(old.get("_id"))) {
                collection.deleteOne(byId(old));
            }
        }
        // The view changes only after the database writes; a failing write leaves it as it was.
        super.replaceAll(docs);
    }

    @Override
    protected void insertDocument(Document doc) {
        source.getMongoCollection().insertOne(doc);
        // The database is written first, so a failing insert leaves the view unchanged.
        super.insertDocument(doc);
    }

    @Override
    protected void removeDocument(int index) {
        // The document is read before the base view removes it from the list.
        source.getMongoCollection().deleteOne(byId(getDocuments().get(index)));
        super.removeDocument(index);
    }
}
