package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A view: its name, the collection or view it reads from, and its pipeline.
 */
public class ViewInfo {

    public final String name;
    public final String viewOn;
    /** Shown next to the name in titles. */
    public final String extraInfo;
    public final List<Document> pipeline;

    public ViewInfo(String name, String viewOn, List<Document> pipeline) {
        this.name = name;
        this.viewOn = viewOn;
        // e.g. viewOn "orders" gives "on: orders".
        this.extraInfo = "on: " + viewOn;
        // Copied, so later changes to the caller's list leave the view unchanged.
        this.pipeline = new ArrayList<>(pipeline);
    }
}
