package t3.app.diff;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

/**
 * Documents of the source and the target side that match one another, with the side titles.
 */
public class MatchSet {

    private final String sourceTitle;
    private final String targetTitle;
    private final List<Document> source;
    private final List<Document> target;

    /**
     * The lists are kept, not copied, so later changes to them show through the getters.
     */
    public MatchSet(String sourceTitle, String targetTitle, List<Document> source, List<Document> target) {
        this.sourceTitle = sourceTitle;
        this.targetTitle = targetTitle;
        this.source = source;
        this.target = target;
    }

    /** Source title first, target title second. */
    public Pair<String, String> getTitles() {
        // Makes a new pair on each call. The key is the source title and the value is the target
        // title.
        return new Pair<>(sourceTitle, targetTitle);
    }

    public List<Document> getSource() {
        return source;
    }

    public List<Document> getTarget() {
        return target;
    }
}
