package t3.utils.data.json.parser;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonType;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonParseException;
import org.bson.json.JsonReader;

import t3.utils.json.InvalidJsonException;

/**
 * Parses a document written in the mongo shell's JSON: unquoted keys, single quotes and shell
 * types such as ObjectId(...), ISODate(...) or /regex/ are accepted.
 */
public class ExtendedJsonParser {

    /**
     * Parses the first document of the text. In strict mode nothing but white space may follow
     * it; otherwise the rest is ignored.
     */
    public Result parse(String text, boolean strict) throws InvalidJsonException {
        try {
            JsonReader reader = new JsonReader(text);
            // The codec reads exactly one top-level document and leaves the reader just after it.
            BsonDocument document = new BsonDocumentCodec().decode(reader, DecoderContext.builder().build());
            // After the document, only the end of the input reads as END_OF_DOCUMENT, so a second
            // value or stray text fails strict parsing.
            if (strict && reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
                throw new InvalidJsonException("Unexpected text after the document", null);
            }
            return new Result(document);
        } catch (JsonParseException | org.bson.BsonInvalidOperationException e) {
            throw new InvalidJsonException(e.getMessage(), e);
        }
    }

    /** A parsed document. */
    public static final class Result {

        private final BsonDocument document;

        Result(BsonDocument document) {
            this.document = document;
        }

        public BsonDocument getDocument() {
            return document;
        }

        /** The top-level field names, in order. */
        public List<String> getFields() {
            // A copy, so callers may change the list without touching the document.
            return new ArrayList<>(document.keySet());
        }
    }
}
