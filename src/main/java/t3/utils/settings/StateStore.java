package t3.utils.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembered layout state of the windows, such as the weights of sash forms, by key.
 */
public class StateStore {
    private final Map<String, int[]> weights = new HashMap<>();

    public void putWeights(String key, int[] sashWeights) {
        // Stores a copy so later changes to the caller's array do not alter the saved weights.
        weights.put(key, sashWeights.clone());
    }

    /**
     * A copy of the weights stored under the key, or null.
     */
    public int[] getWeights(String key) {
        int[] stored = weights.get(key);
        // Hands out a copy for the same reason; an unknown key gives null.
        return stored == null ? null : stored.clone();
    }
}
