package t3.utils.opentree;

import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import app.utils.connman.ViewInfo;
import t3.utils.connman.mongo.CollectionInfo;

/**
 * A view of a database.
 */
public class ViewNode extends SelectableNode {

    public final ViewInfo viewInfo;

    public ViewNode(DataContext folder, DatabaseNode database, String name) {
        super(folder, database, name);
        CollectionInfo info = getConnection().getCollectionInfo(database.getName(), name);
        // A copy of the stored pipeline; it stays empty when the info is missing or has no
        // pipeline array.
        List<Document> pipeline = new java.util.ArrayList<>();
        if (info != null && info.options != null && info.options.isArray("pipeline")) {
            for (BsonValue stage : info.options.getArray("pipeline")) {
                // Each stage is rebuilt through JSON into a Document, the form ViewInfo holds.
                pipeline.add(Document.parse(stage.asDocument().toJson()));
            }
        }
        // With no cached info the source collection is the empty string.
        viewInfo = new ViewInfo(name, info == null ? "" : info.getViewOn(), pipeline);
    }

    public String getViewName() {
        return getName();
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        getConnection().getColorRegistry().setColor(getDatabaseName(), "$Views", getName(), color);
    }
}
