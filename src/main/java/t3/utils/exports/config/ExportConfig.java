/*
 * Holds the database and collection an export reads, plus free-form read options that setOptions
 * merges in, of which only limit is read here.
 */
package t3.utils.exports.config;

import java.util.HashMap;
import java.util.Map;

/**
 * What an export reads: one collection, with read options such as "limit".
 */
public class ExportConfig
{
    private final String database;
    private final String collection;
    private final Map<String, Object> options = new HashMap<>();

    private ExportConfig( String database, String collection )
    {
        this.database = database;
        this.collection = collection;
    }

    public static ExportConfig ofNamespace( String database, String collection )
    {
        return new ExportConfig( database, collection );
    }

    public String getDatabase()
    {
        return database;
    }

    public String getCollection()
    {
        return collection;
    }

    public void setOptions( Map<String, Object> options )
    {
        // Merges rather than replaces: earlier keys stay unless the new map overwrites them.
        this.options.putAll( options );
    }

    /**
     * Maximum number of documents to read; 0 for all.
     */
    public int getLimit()
    {
        Object limit = options.get( "limit" );
        // A missing key or a non-number, such as the string "10", gives 0, meaning all. A Long is
        // cut down by intValue.
        return limit instanceof Number ? ((Number) limit).intValue() : 0;
    }
}
