/*
 * Builds the aggregation result view on the result's connection, applies the filter when one is
 * given, and fills the view with the first page read from the run's cursor.
 */
package t3.eldanex.gui.sqltab;

import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import mongo.utils.DocsFilter;
import t3.eldanex.mongodb.app.AppController;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.docsview.aggregate.AggregateView;
import t3.utils.query.results.AggregateResult;

/**
 * The aggregation results of a SQL tab: the first page read from the cursor of the run.
 */
final class AggregateViewImpl extends AggregateView {

    AggregateViewImpl(SqlTab tab, Composite parent, AggregateResult result, MongoCursor<Document> cursor, AppController app,
            DocsViewMode defaultView, DocsFilter filter, ValueDisplayMode displayMode) {
        super(parent, result.getConnection(), defaultView, displayMode);
        if (filter != null) {
            setFilter(filter, false);
        }
        // Try-with-resources closes the cursor once the first page has been read, also when
        // reading throws.
        try (cursor) {
            readPage(cursor);
        }
    }
}
