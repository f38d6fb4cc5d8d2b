/*
 * Wraps a Data Masking task as persisted state that always reports the type name
 * "DataMaskingTask".
 */
package t3.task;

import t3.utils.persistence.StateDescriptor;

class DataMaskingTaskType extends StateDescriptor {
    final DataMaskingTask task;
    
    DataMaskingTaskType(DataMaskingTask task) {
        this.task = task;
    }
    
    @Override
    public String getType() {
        return "DataMaskingTask";
    }
    
}
