package t3.utils.importing.job.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the items chosen for an import, in the order they were chosen.
 */
public final class ImportSelection {
    private final List<Object> ids = new ArrayList<>();

    public void add(Object id) {
        ids.add(id);
    }

    /**
     * This is the live list, not a copy, so changing it changes the selection.
     */
    public List<Object> getIds() {
        return ids;
    }
}
