/*
 * Offers the SQL column types an exported field can take, as shared named constants whose getName
 * returns that name. The protected constructor lets the KeyField and ValueField subclasses add the
 * KEY and VALUE kinds.
 */
package t3.utils.sqlexport.model;

/**
 * SQL column type offered for an exported field.
 */
public class ExportField implements ExportType
{
    public static final ExportField BIGINT = new ExportField( "BIGINT" );
    public static final ExportField BOOLEAN = new ExportField( "BOOLEAN" );
    public static final ExportField CHAR = new ExportField( "CHAR" );
    public static final ExportField CLOB = new ExportField( "CLOB" );
    public static final ExportField DATE = new ExportField( "DATE" );
    public static final ExportField DATETIME = new ExportField( "DATETIME" );
    public static final ExportField DECIMAL = new ExportField( "DECIMAL" );
    public static final ExportField DOUBLE = new ExportField( "DOUBLE" );
    public static final ExportField FLOAT = new ExportField( "FLOAT" );
    public static final ExportField SMALLINT = new ExportField( "SMALLINT" );
    public static final ExportField BIT = new ExportField( "BIT" );
    public static final ExportField REAL = new ExportField( "REAL" );
    public static final ExportField BLOB = new ExportField( "BLOB" );
    public static final ExportField INTEGER = new ExportField( "INTEGER" );
    public static final ExportField NUMERIC = new ExportField( "NUMERIC" );
    public static final ExportField TIMESTAMP = new ExportField( "TIMESTAMP" );
    public static final ExportField VARCHAR = new ExportField( "VARCHAR" );
    public static final ExportField TEXT = new ExportField( "TEXT" );
    public static final ExportField BINARY = new ExportField( "BINARY" );

    /**
     * The type name, for example "VARCHAR" for the VARCHAR constant.
     */
    private final String name;

    /**
     * equals is not overridden, so instances compare by identity: each constant is one shared
     * object, while KeyField.create and ValueField.create make a new object on each call.
     */
    protected ExportField( String name )
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }
}
