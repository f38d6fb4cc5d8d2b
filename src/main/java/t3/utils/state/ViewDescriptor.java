package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a view for saving the window's layout: its type, its place among the tabs and its
 * properties, and builds the view again from them.
 */
public abstract class ViewDescriptor {
    private final Map<String, String> properties;

    protected ViewDescriptor() {
        this(new HashMap<>());
    }

    protected ViewDescriptor(Map<String, String> properties) {
        // Copied here, but getProperties returns this live map, so edits made through it stick.
        this.properties = new HashMap<>(properties);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public abstract int getPosition();

    public abstract String getType();

    public abstract Persistable createView(StateBag state);
}
