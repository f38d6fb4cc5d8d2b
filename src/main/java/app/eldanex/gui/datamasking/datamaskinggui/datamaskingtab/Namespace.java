/*
 * An immutable pair of database and collection names, used as a masking unit's source or target.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.export.Namespaced;

public class Namespace implements Namespaced {
    private final String database;
    private final String collection;
    
    public Namespace(final String database, final String collection) {
        this.database = database;
        this.collection = collection;
    }

    @Override
    public String getSummary() {
        return database + " > " + collection;
    }

    @Override
    public String getDatabase() {
        return database;
    }

    @Override
    public String getCollection() {
        return collection;
    }
}
