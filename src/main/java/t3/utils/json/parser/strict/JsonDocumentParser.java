package t3.utils.json.parser.strict;

import org.bson.Document;
import org.bson.json.JsonParseException;

/**
 * Parses text that must be exactly one JSON document.
 */
public class JsonDocumentParser {

    /** The document; with requireObject, text that is not a document is refused. */
    public Document parse(String text, boolean requireObject) {
        String trimmed = text.trim();
        // The check runs after trimming, so surrounding whitespace is allowed. Text such as [1] is
        // refused.
        if (requireObject && !(trimmed.startsWith("{") && trimmed.endsWith("}"))) {
            throw new JsonParseException("Expected a JSON document");
        }
        return Document.parse(trimmed);
    }
}
