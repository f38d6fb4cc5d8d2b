/*
 * Labels a viewer column with each connection's title name; any object that is not a
 * ConnectionConfig, including null, shows as an empty string.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ConnectionNameLabelProvider extends ColumnLabelProvider {
    final RestrictionControl control;

    ConnectionNameLabelProvider(RestrictionControl control) {
        this.control = control;
    }

    @Override
    public String getText(Object obj) {
        if (obj != null && obj instanceof ConnectionConfig) {
            ConnectionTitle title = ((ConnectionConfig) obj).getTitle();
            // A null title counts as an empty name, so it too falls back to the fixed default
            // label.
            String name = title != null ? title.getName() : "";
            return name.isEmpty() ? "Query Desk" : name;
        } else    return "";
    }
}
