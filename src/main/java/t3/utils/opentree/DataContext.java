package t3.utils.opentree;

import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection;
import mongo.utils.PluralText;
import t3.utils.tree.async.AsyncRunner;

/**
 * Base of the tree nodes. The connection and the colour are resolved by walking up the parent
 * chain.
 */
public abstract class DataContext {
    private Color color = null;
    protected String name;
    private String statsText;

    public abstract DataContext getParentNode();

    public abstract String getName();

    /**
     * Delegates to the parent. A root node has to override this, or the call fails on a null
     * parent.
     */
    public Connection getConnection() {
        return getParentNode().getConnection();
    }

    // Falls back to the parent's color when none is set on this node
    public Color getColor() {
        // A colour set on this node wins. Otherwise the nearest ancestor's colour is used, or null
        // when no ancestor has one.
        if (color == null) {
            if (getParentNode() != null) {
                return getParentNode().getColor();
            }
        }
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * By default a node is not expandable and loadChildren does nothing. Subclasses override both.
     */
    public boolean isExpandable() {
        return false;
    }

    public void loadChildren(Consumer callback, boolean block) {
    }

    /** Shows the node under a new name, e.g. after its collection was renamed. */
    public void setName(String name) {
        this.name = name;
    }

    /** The connection node this node belongs to. */
    public ConnectionNode getServerNode() {
        DataContext node = this;
        while (node != null && !(node instanceof ConnectionNode)) {
            node = node.getParentNode();
        }
        return (ConnectionNode) node;
    }

    /** True for nodes that can show statistics (databases and collections). */
    public boolean hasStats() {
        return false;
    }

    /** The statistics command of the node, e.g. {dbStats: 1}; null when it has none. */
    protected Document statsCommand() {
        return null;
    }

    /** The database the statistics command runs in. */
    protected String statsDatabase() {
        return getName();
    }

    /**
     * Hands the node's statistics as text to the consumer, from a background thread; the text read
     * last is reused unless forced.
     */
    public void fetchStats(Consumer<String> consumer, boolean force) {
        if (statsText != null && !force) {
            consumer.accept(statsText);
            return;
        }
        AsyncRunner.run(() -> {
            Document stats = getConnection().getDatabase(statsDatabase()).runCommand(statsCommand());
            StringBuilder text = new StringBuilder();
            appendStat(text, "Documents", stats.getOrDefault("count", stats.get("objects")), false);
            appendStat(text, "Collections", stats.get("collections"), false);
            appendStat(text, "Data size", stats.getOrDefault("size", stats.get("dataSize")), true);
            appendStat(text, "Average document size", stats.get("avgObjSize"), true);
            appendStat(text, "Storage size", stats.get("storageSize"), true);
            appendStat(text, "Indexes", stats.getOrDefault("nindexes", stats.get("indexes")), false);
            appendStat(text, "Index size", stats.getOrDefault("totalIndexSize", stats.get("indexSize")), true);
            statsText = text.toString().trim();
            consumer.accept(statsText);
        }, (Consumer<Throwable>) t -> consumer.accept("Statistics are not available: " + t.getMessage()));
    }

    private static void appendStat(StringBuilder text, String label, Object value, boolean size) {
        if (value instanceof Number) {
            text.append(label).append(": ").append(size ? PluralText.formatSize((Number) value) : value).append('\n');
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
