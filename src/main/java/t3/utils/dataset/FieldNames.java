package t3.utils.dataset;

import java.util.List;

/**
 * Field names that do not clash with names already taken.
 */
public final class FieldNames {

    private FieldNames() {
    }

    /** The name itself when free, else the name with the first free suffix: id, id_1, id_2... */
    public static String uniqueName(String name, List<String> taken) {
        String candidate = name;
        // Suffixes count from 1: with id and id_1 taken, id_2 is returned.
        for (int i = 1; taken.contains(candidate); i++) {
            candidate = name + "_" + i;
        }
        return candidate;
    }
}
