package t3.core;

import java.util.List;
import java.util.UUID;

import t3.utils.export.units.ImportUnit;

/**
 * A BSON import to run: the target connection and the mongorestore units.
 */
public interface ImportRequest {

    /**
     * The connection whose server the units are restored into.
     */
    UUID getConnectionId();

    String getTitle();

    /** Whether the first failing unit stops the whole import. */
    boolean isStopOnError();

    List<ImportUnit> getEntries();
}
