package mongo.utils;

import org.eclipse.swt.custom.CTabItem;

import t3.eldanex.gui.history.TabKind;

/** The title and tooltip of a tab that shows a collection or a view. */
public final class TabTitles {

    private TabTitles() {
    }

    /** A collection tab: its namespace as the tooltip. */
    public static void apply(CTabItem item, TabKind kind, String database, String collection) {
        // Always shown as a collection with no extra information, e.g. "<label>: shop.orders".
        updateTitle(item, ObjectKind.COLLECTION, database, collection, null);
    }

    /**
     * Kind, namespace and the extra information as the tooltip; the tab sets its own title, which
     * follows the "Show database name in tab titles" setting.
     */
    public static void updateTitle(CTabItem item, ObjectKind kind, String database, String name, String extraInfo) {
        // SWT throws on a disposed widget, so a tab closed before the update is skipped.
        if (item == null || item.isDisposed()) {
            return;
        }
        // E.g. "<label>: shop.orders" then a newline and the extra information. Without extra
        // information there is no newline.
        item.setToolTipText(kind.getLabel() + ": " + database + "." + name + (extraInfo == null ? "" : "\n" + extraInfo));
    }
}
