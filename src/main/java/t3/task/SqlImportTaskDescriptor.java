package t3.task;

import t3.utils.descriptor.TypedDescriptor;

/**
 * Describes an SQL import task by a fixed type string.
 */
class SqlImportTaskDescriptor extends TypedDescriptor
{
    final SqlImportTask task;

    SqlImportTaskDescriptor( SqlImportTask task )
    {
        this.task = task;
    }

    @Override
    public String getType()
    {
        return "SqlImportTask";
    }
}
