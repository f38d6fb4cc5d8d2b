package t3.utils.opentree;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection;

/**
 * Base of the tree nodes. The connection and the colour are resolved by walking up the parent
 * chain.
 */
public abstract class DataContext {
    private Color color = null;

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

    @Override
    public String toString() {
        return getName();
    }
}
