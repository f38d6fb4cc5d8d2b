package t3.f.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Saving a task from a tab that names no save issues (the SQL to MongoDB migration tab). */
class TaskDialogTest {
    @Test
    void taskOfATabWithoutSaveIssuesValidatesForSaving() {
        // The stoppable list names a connection step but no save issue, so SAVE must validate.
        TaskDialog dialog = new TaskBuilder().setStoppable(() -> List.of("Connect to the source SQL database.")).build();
        assertTrue(dialog.validate(TaskActionType.SAVE));
    }
}
