package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The live objects (parent composite, window, tab item...) that a restoring constructor needs
 * beside its saved state, which cannot hold widgets.
 */
public class StateBag {

    private final Map<String, Object> values = new HashMap<>();

    /** Keys and values in turn: "parent", parent, "style", SWT.NONE, ... */
    public StateBag(Object... keysAndValues) {
        // Keys are cast to String. An odd last argument is ignored, and a repeated key keeps its
        // last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
