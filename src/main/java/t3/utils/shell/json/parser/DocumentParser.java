package t3.utils.shell.json.parser;

import org.bson.Document;

import t3.utils.document.DocumentRoot;
import t3.utils.text.DocumentParseException;

/**
 * Reads shell output holding a JSON (extended JSON) document into a document tree.
 */
public class DocumentParser {

    /**
     * Parses the text; when lenient, only the part from the first "{" to the last "}" is read, so
     * lines printed around the document are ignored.
     */
    public DocumentRoot parse(String text, boolean lenient) throws DocumentParseException {
        // Null is read as empty text rather than failing here with a NullPointerException.
        String json = text == null ? "" : text.trim();
        // The text is cut only when a "}" comes after the first "{"; otherwise the whole text is
        // parsed.
        if (lenient && json.indexOf('{') >= 0 && json.lastIndexOf('}') > json.indexOf('{')) {
            json = json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1);
        }
        try {
            return DocumentRoot.of(Document.parse(json));
        } catch (RuntimeException e) {
            throw new DocumentParseException("Not a document: " + (json.length() > 200 ? json.substring(0, 200) + "..." : json), e);
        }
    }
}
