/*
 * Copies the rows of an SQL query, read through a saved SQL connection, into a MongoDB collection,
 * one document per row with one field per column label. Its settings also go into a plain map and
 * back. execute opens the target collection through the MongoDB connection id and drops it first
 * when the insertion method asks. It then runs the source query and hands the documents to
 * DatasetJob.write in batches, converting each column value with toBson. The dialect checks look
 * up the saved SQL connection again on every call.
 */
package t3.utils.export.units;

import com.mongodb.client.MongoCollection;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Decimal128;

import app.utils.connman.ConnectionLocators;
import app.utils.connman.ConnectionManager;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.ExportUnit;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.dataset.DatasetJob;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.sources.SqlImportSource;

/**
 * Import of the rows of an SQL table or query, from a saved SQL connection, into a MongoDB
 * collection: one document per row, with one field per column.
 */
public class SqlImportUnit extends ExportUnit
{
    /**
     * Rows per write: 2500 rows go out as writes of 1000, 1000 and 500.
     */
    private static final int BATCH_SIZE = 1000;

    private final UUID sqlConnectionId;
    private final UUID connectionId;
    private final SqlImportSource source;
    private final String database;
    private final String collection;
    private final ExportInsertionMethod insertionMethod;

    public SqlImportUnit( UUID sqlConnectionId, SqlImportSource source, UUID connectionId, String database, String collection,
            ExportInsertionMethod insertionMethod )
    {
        this.sqlConnectionId = sqlConnectionId;
        this.source = source;
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
        this.insertionMethod = insertionMethod;
    }

    public static SqlImportUnit fromMap( Map m )
    {
        // A missing or malformed id makes UUID.fromString throw. The insertion method must be the
        // exact constant name that toMap writes with name(), or valueOf throws.
        return new SqlImportUnit( UUID.fromString( (String) m.get( "sqlConnectionId" ) ), SqlImportSource.fromMap( (Map) m.get( "source" ) ),
                UUID.fromString( (String) m.get( "connectionId" ) ), (String) m.get( "database" ), (String) m.get( "collection" ),
                ExportInsertionMethod.valueOf( (String) m.get( "insertionMethod" ) ) );
    }

    public UUID getSqlConnectionId()
    {
        return sqlConnectionId;
    }

    /**
     * The MongoDB connection imported into.
     */
    public UUID getConnectionId()
    {
        return connectionId;
    }

    public SqlImportSource getSource()
    {
        return source;
    }

    private String dialect()
    {
        MetadataProvider provider = ConnectionLocators.getInstance().find( sqlConnectionId );
        // Lowercases the dialect's string form so the checks below match in any case. An unknown
        // connection or one without a dialect gives an empty string, which makes isOracle and
        // isSybase false.
        return provider == null || provider.getDialect() == null ? "" : provider.getDialect().toString().toLowerCase();
    }

    public boolean isOracle()
    {
        return dialect().contains( "oracle" );
    }

    public boolean isSybase()
    {
        return dialect().contains( "sybase" );
    }

    /**
     * True when the saved SQL connection no longer says which database product it is.
     */
    public boolean hasUnsupportedSource()
    {
        // A connection that cannot be found does not count here; only a found connection whose
        // dialect string is empty does.
        return ConnectionLocators.getInstance().find( sqlConnectionId ) != null && dialect().isEmpty();
    }

    /**
     * Reads the source rows and writes them as documents, in batches.
     */
    public void execute() throws Exception
    {
        MongoCollection<Document> target = ConnectionHandles.of( ConnectionManager.getInstance().find( connectionId ) ).connect()
                .getDatabase( database ).getCollection( collection );
        // The drop comes before the SQL query runs, so a query that fails still leaves the
        // collection dropped.
        if ( insertionMethod == ExportInsertionMethod.DROP_EXISTING_COLLECTION )
        {
            target.drop();
        }
        // The JDBC connection belongs to the shared provider of the saved SQL connection, which
        // closes it; only the statement and its rows are closed here.
        java.sql.Connection sql = ConnectionLocators.getInstance().find( sqlConnectionId ).connect();
        // try-with-resources closes the rows and then the statement, even when a write throws.
        try ( Statement statement = sql.createStatement();
                ResultSet rows = statement.executeQuery( source.getQuery() ) )
        {
            ResultSetMetaData columns = rows.getMetaData();
            List<Document> batch = new ArrayList<>();
            while ( rows.next() )
            {
                Document document = new Document();
                // JDBC columns count from 1, and labels carry the query's aliases. Two columns
                // with the same label make one field, and the later value replaces the earlier
                // one.
                for ( int i = 1; i <= columns.getColumnCount(); i++ )
                {
                    document.append( columns.getColumnLabel( i ), toBson( rows.getObject( i ) ) );
                }
                batch.add( document );
                // A full batch is written and cleared, so at most BATCH_SIZE documents wait in
                // memory at a time.
                if ( batch.size() == BATCH_SIZE )
                {
                    DatasetJob.write( target, batch, insertionMethod );
                    batch.clear();
                }
            }
            // Writes the remainder. An empty result writes nothing, though a drop above has still
            // taken place.
            if ( !batch.isEmpty() )
            {
                DatasetJob.write( target, batch, insertionMethod );
            }
        }
    }

    /**
     * A column value as a BSON value: SQL dates and times become dates, decimals Decimal128.
     */
    static Object toBson( Object value )
    {
        // Copies any Date subclass, such as java.sql.Timestamp, into a plain Date with the same
        // milliseconds; precision finer than a millisecond is lost.
        if ( value instanceof java.util.Date )
        {
            return new java.util.Date( ((java.util.Date) value).getTime() );
        }
        if ( value instanceof BigDecimal )
        {
            // The Decimal128 constructor throws for a value it cannot hold exactly.
            return new Decimal128( (BigDecimal) value );
        }
        if ( value instanceof java.sql.Clob )
        {
            try
            {
                java.sql.Clob clob = (java.sql.Clob) value;
                // CLOB positions start at 1, so this reads the whole text as one string.
                return clob.getSubString( 1, (int) clob.length() );
            }
            catch ( java.sql.SQLException e )
            {
                // Wraps the checked SQLException so that toBson needs no throws clause.
                throw new IllegalStateException( e );
            }
        }
        if ( value instanceof java.time.temporal.Temporal )
        {
            // java.time values, such as a LocalDate, are stored as their toString text, not as
            // BSON dates.
            return value.toString();
        }
        // Any other value, null included, passes through unchanged.
        return value;
    }

    @Override
    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "type", "SqlImportUnit" );
        m.put( "sqlConnectionId", sqlConnectionId.toString() );
        m.put( "source", source.toMap() );
        m.put( "connectionId", connectionId.toString() );
        m.put( "database", database );
        m.put( "collection", collection );
        m.put( "insertionMethod", insertionMethod.name() );
        return m;
    }

    @Override
    public String getSummary()
    {
        // The query text stays multi-line as written, after a heading and a blank line.
        return "SQL Import\n\n" + source.getQuery() + " \u2192 " + database + "." + collection;
    }
}
