package t3.utils.document;

/** A document read from text, with the text it came from. */
public class ParsedDocument {

    private final org.bson.Document document;
    private final String text;

    public ParsedDocument(org.bson.Document document, String text) {
        this.document = document;
        // Both are kept as passed; nothing checks that the text still parses to this document.
        this.text = text;
    }

    public org.bson.Document getDocument() {
        return document;
    }

    public String getText() {
        return text;
    }
}
