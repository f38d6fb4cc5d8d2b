/*
 * Checks how ImportOperation maps the output of a mongorestore run onto per-collection progress
 * tasks when the run stops with an error. A POSIX shell script stands in for the tool. It lists
 * --stopOnError in its help output, finishes shop.a, fails on shop.b and exits with status 1,
 * never reaching shop.c.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionConfig;
import t3.dump.DumpRuntime;
import t3.mongotools.MongoRestore;
import t3.utils.docsview.TaskProgress;
import t3.utils.progress.ProgressManager;
import t3.utils.progress.ProgressTask;
import t3.utils.tools.ToolLocator;

class ImportOperationTest {

    @Test
    void restoreStoppedByAnErrorFailsTheCollectionsItDidNotFinish(@TempDir Path dir) throws Exception {
        // The script needs /bin/sh. On --help it prints the option line and exits with status 0,
        // and on any other call it prints the restore lines and exits with status 1.
        Path exe = dir.resolve("mongorestore");
        Files.writeString(exe, "#!/bin/sh\n[ \"$1\" = --help ] && { echo '  --stopOnError'; exit 0; }\n"
                + "echo 'restoring shop.a from a.bson'\necho 'finished restoring shop.a (1 document, 0 failures)'\n"
                + "echo 'restoring shop.b from b.bson'\necho 'Failed: shop.b: E11000 duplicate key'\nexit 1\n");
        // The tool is found in dir by its file name, so the script must be executable.
        exe.toFile().setExecutable(true);
        ProgressManager manager = new ProgressManager();
        ProgressTask parent = manager.newTask().title("shop").build();
        // Keys are namespaces as they appear in the tool's output. Each task is a child of the
        // "shop" task.
        Map<String, ProgressTask> tasks = Map.of("shop.a", manager.newTask().parent(parent).build(),
                "shop.b", manager.newTask().parent(parent).build(), "shop.c", manager.newTask().parent(parent).build());

        // ToolLocator searches the DumpRuntime folder, which is dir, so the script is found there.
        ImportOperation operation = new ImportOperation(MongoRestore.find(new ToolLocator(new DumpRuntime(dir.toString())))
                .createCommand(ConnectionConfig.createBlank()), parent, tasks);

        // A non-zero exit makes run throw IllegalStateException.
        assertThrows(IllegalStateException.class, operation::run);
        // shop.a is DONE because its "finished restoring" line was read.
        assertEquals(TaskProgress.Status.DONE, tasks.get("shop.a").getStatus());
        assertEquals(TaskProgress.Status.FAILED, tasks.get("shop.b").getStatus());
        // shop.c never appears in the output but is still marked FAILED, since the run stopped
        // before reaching it.
        assertEquals(TaskProgress.Status.FAILED, tasks.get("shop.c").getStatus());
    }
}
