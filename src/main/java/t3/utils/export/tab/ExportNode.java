/*
 * Describes an export tree node through text getters and stale and terminal flags. By default a
 * node reports no children, and getChildren returns null.
 */
package t3.utils.export.tab;

import java.util.List;

public interface ExportNode {

    public String getLabel();

    public String getDescription();

    public String getKind();

    public String getDetails();

    public String getValueText();

    public String getTitle();

    public default boolean hasChildren() {
        return false;
    }

    public default List getChildren() {
        return null;
    }

    public boolean isStale();

    public boolean isTerminal();
}
