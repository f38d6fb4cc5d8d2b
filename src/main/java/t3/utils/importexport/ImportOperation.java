/*
 * Runs one mongorestore command and reads its output line by line, matching lines that start or
 * finish a collection. The first line that names a collection starts that collection's progress
 * task and attaches a progress to it; a finished line sets the final count and status. When the
 * command fails, every child task not yet finished is failed and the error is rethrown; when it
 * ends normally, the progresses still open are closed as done.
 */
package t3.utils.importexport;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.mongotools.RestoreCommand;
import t3.utils.docsview.LazyTask;
import t3.utils.docsview.TaskProgress;
import t3.utils.progress.ProgressTask;

/**
 * Runs one mongorestore command and follows its output: each collection it restores gets its
 * progress task, finished when mongorestore reports the collection done.
 */
class ImportOperation implements LazyTask {

    /**
     * Matches both "restoring shop.orders from" and "restoring indexes for collection shop.orders
     * from"; group 1 is the namespace.
     */
    private static final Pattern STARTED = Pattern.compile("restoring (?:indexes for collection )?(\\S+?\\.\\S+) from");
    /**
     * For "finished restoring shop.orders (3 documents, 0 failures)" group 1 is "shop.orders",
     * group 2 is 3 and group 3 is 0; the singular forms "1 document, 1 failure" match too.
     */
    private static final Pattern FINISHED = Pattern.compile("finished restoring (\\S+?\\.\\S+) \\((\\d+) documents?, (\\d+) failures?\\)");

    private final RestoreCommand command;
    private final ProgressTask parentTask;
    /**
     * Keys are namespaces built by key(); it must hold a task for every namespace mongorestore
     * reports, since progress() starts the task it finds there.
     */
    private final Map<String, ProgressTask> tasksByNamespace;
    /**
     * Filled lazily, so a collection's task starts only when the output first names it.
     */
    private final Map<String, TaskProgress> progressByNamespace = new HashMap<>();

    @SuppressWarnings("unchecked")
    ImportOperation(RestoreCommand command, ProgressTask parentTask, Map tasksByNamespace) {
        this.command = command;
        this.parentTask = parentTask;
        this.tasksByNamespace = tasksByNamespace;
    }

    /**
     * key("shop", "orders") gives "shop.orders", the same form the patterns capture.
     */
    static String key(String database, String collection) {
        return database + "." + collection;
    }

    /** The collection part of a namespace such as "shop.orders", as shown in progress views. */
    static String displayName(String namespace) {
        // Cuts at the first dot, so "a.b.c" shows as "b.c" and a name without a dot is returned
        // whole.
        int dot = namespace.indexOf('.');
        return dot < 0 ? namespace : namespace.substring(dot + 1);
    }

    private TaskProgress progress(String namespace) {
        // computeIfAbsent starts the task and attaches the progress once per namespace, however
        // many lines name it.
        return progressByNamespace.computeIfAbsent(namespace, ns -> {
            TaskProgress p = new TaskProgress();
            ProgressTask task = tasksByNamespace.get(ns);
            task.start();
            task.track(p);
            return p;
        });
    }

    @Override
    public void run() {
        parentTask.start();
        try {
            command.run(line -> {
                Matcher finished = FINISHED.matcher(line);
                Matcher started = STARTED.matcher(line);
                // A line is tried as a finished line before it is tried as a started one.
                if (finished.find()) {
                    long docs = Long.parseLong(finished.group(2));
                    long failures = Long.parseLong(finished.group(3));
                    TaskProgress p = progress(finished.group(1));
                    // The count fills the bar as docs of docs; any failures turn the status to
                    // FAILED, e.g. "(10 documents, 2 failures)" ends as "10 documents restored, 2
                    // failed".
                    p.update(docs, docs, null);
                    p.finish(failures == 0 ? TaskProgress.Status.DONE : TaskProgress.Status.FAILED,
                            docs + " documents restored" + (failures == 0 ? "" : ", " + failures + " failed"), null);
                } else if (started.find()) {
                    // -1 is passed as the total because the start line gives no count.
                    progress(started.group(1)).update(0, -1, "Restoring");
                }
            });
        } catch (Exception e) {
            // Children are failed before the exception is rethrown, so the tasks left behind show
            // the error instead of running.
            failUnfinished(parentTask, e);
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Closes the progress of every namespace seen, which covers collections whose finished
        // line never came.
        progressByNamespace.values().forEach(p -> p.finish(TaskProgress.Status.DONE, "Restored", null));
    }

    /** A stopped mongorestore leaves the collections it did not finish failed, not running. */
    private void failUnfinished(ProgressTask task, Exception e) {
        // Children are handled first, at every depth; parentTask itself is skipped and left to the
        // caller.
        task.getChildren().forEach(c -> failUnfinished(c, e));
        if (task != parentTask && !task.isFinished()) {
            task.fail(e.getMessage(), e);
        }
    }

    @Override
    public void cancel() {
        command.cancel();
    }
}
