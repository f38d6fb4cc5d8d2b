package t3.utils.panels;

import t3.utils.document.ParsedDocument;

/** A panel that takes documents typed or pasted as text. */
public interface DocumentsPanel {

    ParsedDocument parseDocument(String text) throws Exception;
}
