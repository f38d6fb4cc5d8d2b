/*
 * Turns a null document into an empty one and writes documents as JSON with one fixed setting.
 */
package mongo.utils;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * JSON helpers for query parts.
 */
final class JsonUtils {
    private static final JsonWriterSettings STRICT = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private JsonUtils() {
    }

    static Document orEmptyDocument(Document document) {
        return document == null ? new Document() : document;
    }

    /**
     * Uses the relaxed output mode that STRICT is built with.
     */
    static String toStrictJson(Document document) {
        return document.toJson(STRICT);
    }
}
