/*
 * Lists the features that a licence must include, each pairing a display name with an edition;
 * InsertionMode reads both to decide access and to word its refusal.
 */
package mongo.utils;

/**
 * The features that only some editions include, each with the smallest edition that has it.
 */
public enum Feature {
    /**
     * InsertionMode.hasFeature looks for this exact edition in the active licence's editions, by
     * membership rather than by Edition's order.
     */
    TASK_SCHEDULING("Task Scheduler", Edition.CORE),
    COMPARE_AND_SYNC("Data Compare and Sync", Edition.PRO),
    SQL_IMPORT("SQL Import", Edition.PRO),
    SQL_MIGRATION("SQL Migration", Edition.ENTERPRISE),
    RESCHEMA("Reschema", Edition.ENTERPRISE),
    DATA_MASKING("Data Masking", Edition.ENTERPRISE),
    ORACLE_DB("Oracle connections", Edition.ENTERPRISE),
    SYBASE_DB("Sybase connections", Edition.ENTERPRISE),
    ENTERPRISE_URI("Enterprise authentication", Edition.ENTERPRISE);

    private final String displayName;
    private final Edition edition;

    Feature(String displayName, Edition edition) {
        this.displayName = displayName;
        this.edition = edition;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Edition getEdition() {
        return edition;
    }
}
