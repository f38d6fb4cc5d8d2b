package app.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;

/**
 * Colours given to the databases, folders and collections of an open connection. A node without a
 * colour of its own shows its database's colour, and then the connection's.
 */
public class NodeColors {

    private final ConnectionItem owner;
    private final Map<String, Color> colors = new ConcurrentHashMap<>();

    NodeColors(ConnectionItem owner) {
        this.owner = owner;
    }

    private static String key(String db, String group, String name) {
        return db + "\u0000" + group + "\u0000" + name;
    }

    /** Sets or (with null) removes the colour of a node; group and name are null for a database. */
    public void setColor(String db, String group, String name, Color color) {
        if (color == null) {
            colors.remove(key(db, group, name));
        } else {
            colors.put(key(db, group, name), color);
        }
    }

    /** The colour of a collection-level node in group ("$Collections", "$Views", ...) of a database. */
    public Color colorOf(String db, String group, String name) {
        Color color = colors.get(key(db, group, name));
        if (color == null) {
            color = colors.get(key(db, null, null));
        }
        return color != null ? color : owner.getColorLabel().getColor();
    }
}
