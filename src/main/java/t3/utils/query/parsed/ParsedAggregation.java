package t3.utils.query.parsed;

/**
 * An aggregation read from shell text: the collection, the pipeline as a JSON array and the
 * options as a JSON document.
 */
public class ParsedAggregation {

    private final String collectionName;
    private final String pipeline;
    private final String options;

    public ParsedAggregation(String collectionName, String pipeline, String options) {
        this.collectionName = collectionName;
        this.pipeline = pipeline;
        this.options = options;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getPipeline() {
        return pipeline;
    }

    public String getOptions() {
        return options;
    }
}
