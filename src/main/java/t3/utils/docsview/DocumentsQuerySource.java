package t3.utils.docsview;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Menu;

import com.mongodb.client.MongoCollection;

import mongo.utils.TriConsumer;

/**
 * The tab behind a {@link DocumentView}: it runs the query whose documents the view shows and
 * takes the view's edits.
 */
public interface DocumentsQuerySource {

    /** The collection that edits are written to, or null when the documents are read-only. */
    MongoCollection<Document> getMongoCollection();

    /** Runs the query again. */
    void requestRefresh(boolean force);

    /**
     * A run that reads the documents of the query (the one in the boxes, or the one last run) and
     * hands each to the worker with its index and the count.
     */
    DocumentsTask fetchDocuments(boolean useUIState, TriConsumer worker) throws Exception;

    /** The view now shows its documents in this mode. */
    default void viewModeChanged(DocsViewMode mode) {
    }

    /** Fills the view's context menu; viewItems adds the view's own items for a state. */
    default void fillMenu(Menu menu, DocsViewState state, BiConsumer<Menu, DocsViewState> viewItems) {
        // Without an override, the menu holds only the view's own items.
        viewItems.accept(menu, state);
    }
}
