package t3.utils.script.format.core;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.editor.view.HelpView;

/**
 * Formats the JSON value in an editor: one field per line, indented, in shell syntax.
 */
public class ScriptFormatter {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    /** Reformats the editor's text; text that does not parse is left as it is. */
    public void format(HelpView editor) {
        String formatted = format(editor.getText());
        if (formatted != null) {
            editor.setText(formatted);
        }
    }

    /** The value formatted, or null when it does not parse. */
    public String format(String text) {
        try {
            String json = new Document("v", Document.parse("{\"v\": " + text + "}").get("v")).toJson(SHELL);
            // {"v": <value>} -> <value>, one indent level less
            String value = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
            return value.replace("\n  ", "\n");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
