/*
 * Holds what a connection-manager entry has in common (a random id, a name, a parent group id, a
 * colour, a slot and the last connect time) and answers as a group. The getConfig, server,
 * security and shortcut methods return null or empty text for this type. The colour is kept twice:
 * the RGB value, which setColor changes, and a label object built on first use, which setColor
 * resets each time the value changes.
 */
package app.utils.connman;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.UUID;

/**
 * An entry of the connection manager: a group (folder) of connections, or, as
 * {@link ConnectionConfig}, one connection.
 */
public class ConnectionItem {

    /**
     * An Instant carries no zone, so the formatter is given the system zone; without one,
     * formatting an Instant with a localized date-time style throws.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
            .withZone(ZoneId.systemDefault());

    /**
     * Every new item gets a fresh random id, so two items made in a row never share a key until
     * setId changes one.
     */
    UUID id = UUID.randomUUID();
    /**
     * Starts empty rather than null, so toString returns text for an unnamed item.
     */
    String name = "";
    UUID groupId;
    String uniqueKey;
    int slot;
    Instant lastConnected;
    Integer color;
    /**
     * Transient, so serialization skips it; getColorLabel builds it again on first use after an
     * item is read back.
     */
    private transient ConnectionColor colorLabel;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /** The key the manager tree tracks items by. */
    public String getKey() {
        // String.valueOf turns a null id into the text "null" rather than throwing.
        return String.valueOf(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public void setGroupId(UUID groupId) {
        this.groupId = groupId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public Instant getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(Instant lastConnected) {
        this.lastConnected = lastConnected;
    }

    /**
     * Returns the same field as getLastConnected.
     */
    public Instant getLastAccessed() {
        return lastConnected;
    }

    public String getLastAccessedText() {
        // Null means the item was never connected and gives "Never"; otherwise the time is shown
        // in the short local style and the system zone.
        return lastConnected == null ? "Never" : DATE_FORMAT.format(lastConnected);
    }

    /** The RGB value of the item's colour, or null for none. */
    public Integer getColor() {
        return color;
    }

    public void setColor(Integer rgb) {
        this.color = rgb;
        // Goes through getColorLabel rather than the field, so the label exists before reset is
        // called, even if it was never asked for.
        getColorLabel().reset();
    }

    public ConnectionColor getColorLabel() {
        if (colorLabel == null) {
            colorLabel = new ConnectionColor(this);
        }
        return colorLabel;
    }

    public boolean isGroup() {
        // True for this base type, and isFolder follows it.
        return true;
    }

    public boolean isFolder() {
        return isGroup();
    }

    /** The connection settings of this item, or null for a group. */
    public ConnectionConfig getConfig() {
        return null;
    }

    public String getServerText(boolean anonymous) {
        return "";
    }

    public String getSecurityText() {
        return "";
    }

    public String getShortcutText() {
        return "";
    }

    public boolean requiresLogin() {
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
