/*
 * A scheduled export task that holds an export model and is saved as a map under the "exportModel"
 * key. Each execution copies the model and gives the copy new ids, so the stored model itself is
 * never run. The copy is then handed to the main window on the UI thread.
 */
package t3.tasks;

import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskType2;
import t3.task.Task;
import t3.utils.export.ExportModel;
import t3.utils.export.unit.ExportUnit;

/**
 * A saved export task: a named copy of an export tab's model, run by the scheduler or opened
 * again in an export tab.
 */
public class TaskSnapshot extends Task {

    private final ExportModel model;

    private TaskSnapshot(String name, ExportModel model) {
        super(name);
        this.model = model;
    }

    public TaskSnapshot(Map m) {
        super(m);
        this.model = ExportModel.fromMap((Map<String, Object>) m.get("exportModel"));
    }

    public static TaskSnapshot of(String name, ExportModel model) {
        return new TaskSnapshot(name, model);
    }

    public static TaskSnapshot fromMap(Map m) {
        return new TaskSnapshot(m);
    }

    public ExportModel getModel() {
        return model;
    }

    @Override
    public List<UUID> getConnectionIds() {
        // A LinkedHashSet drops connections that several units share and keeps the order in which
        // they are first seen; the returned list cannot be modified.
        Set<UUID> ids = new LinkedHashSet<>();
        for (ExportUnit unit : model.getUnits()) {
            ids.addAll(unit.getConnectionInfos());
        }
        return List.copyOf(ids);
    }

    @Override
    public TaskType2 getTaskType() {
        return TaskType2.EXPORT;
    }

    @Override
    public void register() {
        // Reopens the task in a view tab.
        TabManager.getInstance().openViewTab(this);
    }

    /** Runs the export with a copy of the model, so each run has its own id. */
    @Override
    public void execute(Instant tick) {
        ExportModel run = model.copy();
        run.regenerateIds();
        // asyncExec queues the start on the UI thread and returns at once, so the export begins
        // after execute has returned.
        Display.getDefault().asyncExec(() -> AppWindow.getInstance().startExport(run));
    }

    @Override
    protected Map toMap() {
        Map m = super.toMap();
        // Stored under the same key the Map constructor reads.
        m.put("exportModel", model.toMap());
        return m;
    }

    @Override
    public String getSummary() {
        return model.getUnits().stream().map(ExportUnit::getDescription).collect(Collectors.joining("\n"));
    }
}
