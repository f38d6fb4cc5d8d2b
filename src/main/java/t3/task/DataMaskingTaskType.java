package t3.task;

import t3.utils.tasks.BaseTaskAdapter;

class DataMaskingTaskType extends BaseTaskAdapter {
    final DataMaskingTask task;
    
    DataMaskingTaskType(DataMaskingTask task) {
        this.task = task;
    }
    
    @Override
    public String getType() {
        // The same string as TASK_NAME in DataMaskingTask.
        return "DataMaskingTask";
    }
    
}
