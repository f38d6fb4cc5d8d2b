package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A named placeholder that has no rows yet, e.g. a dataset a model names but does not define.
 */
public final class EmptyDataset extends Dataset {

    public EmptyDataset(String name) {
        super(name);
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        // The DATASET_TYPE entry marks this kind in saved maps, while fromMap below reads only the
        // name.
        map.put("DATASET_TYPE", "NO_DATA_DATASET");
        map.put("name", getName());
        return map;
    }

    static EmptyDataset fromMap(Map map) {
        return new EmptyDataset((String) map.get("name"));
    }

    @Override
    public boolean equals(Object o) {
        // Placeholders are equal by name alone.
        return o instanceof EmptyDataset && Objects.equals(getName(), ((EmptyDataset) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }
}
