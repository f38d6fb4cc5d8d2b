package t3.utils.export;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * The clipboard: as an import source it holds the text that was on the clipboard when it was
 * taken; as an export target it receives the exported text.
 */
public final class ClipboardSource implements ImportSource {

    private final String text;

    private ClipboardSource(String text) {
        this.text = text;
    }

    /** Takes the text now on the clipboard. Must be called on the UI thread. */
    public static ClipboardSource forDisplay(Display display) {
        // A Clipboard holds native resources, so it is disposed even when reading fails.
        Clipboard clipboard = new Clipboard(display);
        try {
            // Null when the clipboard holds no text.
            return new ClipboardSource((String) clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    public static ClipboardSource getInstance() {
        return forDisplay(Display.getDefault());
    }

    /**
     * Restores the text saved with the task. The clipboard itself is not read.
     */
    static ClipboardSource fromMap(Map<String, Object> m) {
        return new ClipboardSource((String) m.get("text"));
    }

    /** The text taken from the clipboard, or null when it held none. */
    public String getText() {
        return text;
    }

    @Override
    public Reader openReader() {
        // An empty clipboard reads as empty text.
        return new StringReader(text == null ? "" : text);
    }

    /** Puts the text on the clipboard; may be called from any thread. */
    public static void copy(String content) {
        Display display = Display.getDefault();
        // syncExec runs on the UI thread and waits, so the text is on the clipboard when copy
        // returns.
        display.syncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            try {
                clipboard.setContents(new Object[] { content }, new Transfer[] { TextTransfer.getInstance() });
            } finally {
                clipboard.dispose();
            }
        });
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("type", "clipboard");
        // The text itself is saved, so a saved import reruns with the same content.
        m.put("text", text);
        return m;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }
}
