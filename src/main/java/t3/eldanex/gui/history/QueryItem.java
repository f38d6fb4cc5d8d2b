package t3.eldanex.gui.history;

import java.time.Instant;
import java.util.Objects;

/**
 * A query, script or pipeline kept in the history or saved as a bookmark. Two items of the same
 * kind with the same text are the same entry.
 */
public class QueryItem {

    private String name;
    private Instant lastModified;
    /**
     * The text alone is the identity used by equals and hashCode, so a new name or timestamp never
     * makes a different entry.
     */
    private final String text;

    public QueryItem(String text, Instant lastModified) {
        this.text = text;
        this.lastModified = lastModified;
    }

    /** The bookmark name, or null for a history entry. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    /**
     * This sets the same field that getLastModified returns.
     */
    public void setTimestamp(Instant timestamp) {
        this.lastModified = timestamp;
    }

    /** The text that the search matches. */
    public String getText() {
        return text;
    }

    /** True when the name or the text contains the search, ignoring case. */
    public boolean matches(String search) {
        // Both sides are lowercased. A null name or a null text never matches.
        String needle = search.toLowerCase();
        return (name != null && name.toLowerCase().contains(needle)) || (text != null && text.toLowerCase().contains(needle));
    }

    @Override
    public boolean equals(Object o) {
        // The exact class is compared, so items of different subclasses with equal text stay
        // different.
        return o != null && o.getClass() == getClass() && Objects.equals(((QueryItem) o).text, text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
