package t3.task;

import t3.utils.descriptor.TypedDescriptor;

/**
 * Describes a BSON archive import task by a fixed type string.
 */
class BsonArchiveImportTaskDescriptor extends TypedDescriptor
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
