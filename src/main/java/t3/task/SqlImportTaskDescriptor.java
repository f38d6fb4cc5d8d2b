/*
 * Wraps a SqlImportTask as a state descriptor whose getType returns a fixed type name.
 */
package t3.task;

import t3.utils.persistence.StateDescriptor;

class SqlImportTaskDescriptor extends StateDescriptor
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
