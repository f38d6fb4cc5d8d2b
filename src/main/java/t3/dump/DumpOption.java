/*
 * Maps each mongodump option that exports set to its command-line flag text, which getFlag returns
 * when tool options are built.
 */
package t3.dump;

/**
 * The mongodump options that exports set.
 */
public enum DumpOption {
    GZIP("--gzip"),
    REPAIR("--repair"),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles"),
    OPLOG("--oplog"),
    FORCE_TABLE_SCAN("--forceTableScan"),
    OUT("--out"),
    ARCHIVE("--archive"),
    DATABASE("--db"),
    COLLECTION("--collection"),
    QUERY_FILE("--queryFile");

    private final String flag;

    DumpOption(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
