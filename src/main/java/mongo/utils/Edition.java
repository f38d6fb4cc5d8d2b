package mongo.utils;

import java.util.List;

/**
 * The editions a licence can grant, from the smallest to the fullest.
 */
public enum Edition {
    /**
     * Declared from smallest to fullest; a new edition must also go into the list below.
     */
    CORE("Core"), PRO("Pro"), ENTERPRISE("Enterprise");

    private final String displayName;

    Edition(String displayName) {
        this.displayName = displayName;
    }

    public static List<Edition> valuesOrderedFromMostToLeastValuable() {
        // The reverse of the declaration order.
        return List.of(ENTERPRISE, PRO, CORE);
    }

    /**
     * The smallest edition goes without background updates.
     */
    public boolean isLimited() {
        return this == CORE;
    }

    public String getFullAppName() {
        // For example, "DataDesk Pro".
        return InsertionMode.getName() + " " + displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
