/*
 * Wraps a BsonArchiveImportTask as a state descriptor whose getType returns a fixed type name for
 * it.
 */
package t3.task;

import t3.utils.persistence.StateDescriptor;

class BsonArchiveImportTaskDescriptor extends StateDescriptor
{
    final BsonArchiveImportTask unit;

    BsonArchiveImportTaskDescriptor( BsonArchiveImportTask unit )
    {
        this.unit = unit;
    }

    @Override
    public String getType()
    {
        return "BSONArchiveImportTask";
    }
}
