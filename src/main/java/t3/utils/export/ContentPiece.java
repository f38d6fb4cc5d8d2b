package t3.utils.export;

/**
 * Something shown as a server > database > collection path with an optional extra label.
 */
public interface ContentPiece {

    /** The connection the piece belongs to, or null when there is none. */
    Object getConnection();

    /**
     * A part may be null when the piece has no such level, as in ConnectionInfoProvider.
     */
    String getServerName();

    String getDatabaseName();

    String getCollectionName();

    String getAdditionalInfo();
}
