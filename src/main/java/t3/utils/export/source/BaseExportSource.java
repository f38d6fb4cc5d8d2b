/*
 * Provides the shared state and behavior of export sources identified by a connection id, a
 * database name and a collection name, leaving createSource to subclasses. The connection itself
 * is never stored: getConnection, getDisplayName and getServerName resolve the id through the
 * ConnectionManager singleton on each call, so a removed connection shows as "Not Connected" or
 * null. toMap writes a flat map whose keys are exactly the ones deserialize reads back.
 * deserialize always rebuilds a StaleSource from that map rather than the subclass that wrote it.
 */
package t3.utils.export.source;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.transfer.input.document.DocumentSource;

/*!
 * \class \sa BaseExportSource
 *
 * \brief Base of the sources that are described by a connection, a database and a collection.
 */
public abstract class BaseExportSource implements DirectSource, SourceDescriptor, UnsavableSource, ScannableExportSource
{
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    /**
     * Joins the parts of display names; SelectedDocumentsSource also appends its document count
     * with it.
     */
    protected final String separator = " > ";

    public BaseExportSource( UUID connectionId, String databaseName, String collectionName )
    {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    // ----- abstracts -----------------------------------------------------------------------------------------------
    public abstract DocumentSource createSource();
    // ---------------------------------------------------------------------------------------------------------------

    protected boolean nonSaveable = false;

    @Override
    public boolean isNonSaveable()
    {
        return nonSaveable;
    }

    @Override
    public Map toMap()
    {
        // The type here is always NON_SAVEABLE, and sourceString, additionalInfo and typeString
        // capture the computed display name, info and title so that a StaleSource can show them
        // later without the connection.
        Map result = new HashMap();
        result.put( "type", ExportSourceType.NON_SAVEABLE.name() );

        result.put( "sourceString", getDisplayName() );
        // Null ids and names are left out instead of being stored as null, so deserialize gets
        // null for them from Map.get either way.
        if ( connectionId != null ) {
            result.put( "connectionId", connectionId.toString() );
        }
        if ( databaseName != null ) {
            result.put( "databaseName", databaseName );
        }
        if ( collectionName != null ) {
            result.put( "collectionName", collectionName );
        }
        result.put( "additionalInfo", getAdditionalInfo() );

        result.put( "typeString", getTitle() );

        return result;
    }

    @Override
    public String getDisplayName()
    {
        // With none of the three parts set there is nothing to show; SelectedDocumentsSource
        // relies on this empty string to show only its document count.
        if ( connectionId == null && databaseName == null && collectionName == null ) {
            return "";
        } else {
            String connectionName;
            if ( getConnection() == null ) {
                connectionName = "Not Connected";
            } else {
                connectionName = getConnection().getDisplayName();
            }
            // Example: connection "Local", database "shop" and collection "orders" give "Local >
            // shop > orders".
            return connectionName + separator + databaseName + separator + collectionName;
        }
    }

    @Override
    public ConnectionConfig getConnection()
    {
        return ConnectionManager.getInstance().find( connectionId );
    }

    @Override
    public UUID getConnectionId()
    {
        return connectionId;
    }

    @Override
    public String getDatabaseName()
    {
        return databaseName;
    }

    @Override
    public String getCollectionName()
    {
        return collectionName;
    }

    /**
     * Each value is cast to String, so every key must hold a String or be absent; the saved
     * typeString becomes the title of the StaleSource.
     */
    public static StaleSource deserialize( Map csvData )
    {
        String sourceString = (String) csvData.get( "sourceString" );
        String connectionId = (String) csvData.get( "connectionId" );
        String databaseName = (String) csvData.get( "databaseName" );
        String collectionName = (String) csvData.get( "collectionName" );
        String additionalInfo = (String) csvData.get( "additionalInfo" );
        String typeString = (String) csvData.get( "typeString" );

        return new StaleSource( sourceString, connectionId, databaseName, collectionName, additionalInfo, typeString );
    }

    @Override
    public boolean isQueryBased()
    {
        return false;
    }

    @Override
    public boolean isNested()
    {
        return false;
    }

    @Override
    public String getServerName()
    {
        ConnectionConfig connection = getConnection();
        if ( connection == null ) {
            return null;
        } else {
            return connection.getDisplayName();
        }
    }

    @Override
    public String getDatabaseName2()
    {
        return databaseName;
    }

    @Override
    public String getCollectionName2()
    {
        return collectionName;
    }

    @Override
    public String getAdditionalInfo()
    {
        return getTypeLabel();
    }
}
