package t3.utils.query.results;

import com.mongodb.client.MongoCursor;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import app.utils.connman.Connection;

/**
 * An aggregation pipeline on one collection.
 */
public final class AggregateResult extends QueryResult {
    private final List<Document> pipeline;

    public AggregateResult(Connection connection, String databaseName, String collectionName, List<Document> pipeline) {
        super(connection, databaseName, collectionName);
        this.pipeline = pipeline;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    @Override
    public MongoCursor<Document> execute() {
        return collection().aggregate(pipeline).allowDiskUse(true).iterator();
    }

    @Override
    protected Document command() {
        return new Document("aggregate", getCollectionName()).append("pipeline", pipeline).append("cursor", new Document());
    }

    @Override
    protected String shellCall() {
        return "aggregate(\n    [\n        " + pipeline.stream().map(stage -> stage.toJson(SHELL)).collect(Collectors.joining(",\n        "))
                + "\n    ],\n    { allowDiskUse: true }\n);";
    }

    @Override
    protected String pythonCall() {
        return "aggregate(" + loads(pipeline.stream().map(Document::toJson).collect(Collectors.joining(", ", "[", "]")))
                + ", allowDiskUse=True)";
    }

    @Override
    protected String javaCall() {
        return "AggregateIterable<Document> result = collection.aggregate(Arrays.asList(\n        "
                + pipeline.stream().map(QueryResult::parse).collect(Collectors.joining(",\n        ")) + "))\n    .allowDiskUse(true);";
    }
}
