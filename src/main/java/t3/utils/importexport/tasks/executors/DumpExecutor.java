/*
 * Builds a mongodump command line and runs it on the transfer pool, turning its output into a
 * count of documents dumped on the unit's progress task. start first checks that the executable
 * can run and reports the failure to the callback otherwise; else the job is submitted, watched
 * through its future and registered with its task and progress. The count adds the totals of
 * finished collections to the current count of the collection being dumped.
 */
package t3.utils.importexport.tasks.executors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.connman.ConnectionConfig;
import t3.dump.DumpConfig;
import t3.utils.concurrent.TaskWatcher;
import t3.utils.concurrent.ThreadPools;
import t3.utils.connman.session.ConnectionContext;
import t3.utils.docsview.LazyTask;
import t3.utils.docsview.TaskProgress;
import t3.utils.docsview.TaskRegistry;
import t3.utils.export.formatoptions.MongoDumpOptions;
import t3.utils.importexport.ImportExportService;
import t3.utils.progress.ProgressManager;
import t3.utils.progress.ProgressTask;

/**
 * Runs mongodump for one export unit and shows the documents dumped so far in its progress task.
 */
public class DumpExecutor {

    /**
     * Matches a running line such as " shop.orders  120/500  (": group 1 is the namespace and
     * group 2 the documents dumped so far.
     */
    private static final Pattern PROGRESS = Pattern.compile("\\s(\\S+)\\s+(\\d+)/(\\d+)\\s+\\(");
    /**
     * For "done dumping shop.orders (500 documents)" group 1 is "shop.orders" and group 2 is 500.
     */
    private static final Pattern DONE = Pattern.compile("done dumping (\\S+) \\((\\d+) documents?\\)");

    private final DumpConfig dumpConfig;
    private final ConnectionConfig connection;
    private final MongoDumpOptions options;

    public DumpExecutor(DumpConfig dumpConfig, ConnectionConfig connection, MongoDumpOptions options) {
        this.dumpConfig = dumpConfig;
        this.connection = connection;
        this.options = options;
    }

    /**
     * The executable's absolute path, then the connection URI, then the option arguments in their
     * order.
     */
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(dumpConfig.getExecutable().getAbsolutePath());
        command.add("--uri=" + connection.getUri());
        command.addAll(options.getArguments());
        return command;
    }

    public void start(ImportExportService service, ConnectionContext context, ProgressManager progressManager, ProgressTask task, Consumer<Exception> failure) {
        // Checked before any task or job exists, so a failure here registers nothing and goes to
        // the callback instead of being thrown.
        if (!dumpConfig.getExecutable().canExecute()) {
            failure.accept(new IllegalStateException("mongodump cannot be run: " + dumpConfig.getExecutable()));
            return;
        }
        TaskProgress progress = new TaskProgress();
        ToolProcess process = new ToolProcess(buildCommand());
        // A one-element array lets the output callback add to the running total.
        long[] finished = new long[1];
        LazyTask job = new LazyTask() {
            @Override
            public void run() {
                task.start();
                task.setDescription("Dumping documents");
                try {
                    process.run(line -> {
                        Matcher done = DONE.matcher(line);
                        Matcher running = PROGRESS.matcher(line);
                        if (done.find()) {
                            // E.g. after "done dumping shop.orders (500 documents)" the total is
                            // 500; a later line " shop.users  40/200  (" then shows 540.
                            finished[0] += Long.parseLong(done.group(2));
                            // -1 is passed as the total because the output gives no count for the
                            // whole dump.
                            progress.update(finished[0], -1, finished[0] + " documents dumped, last " + done.group(1));
                        } else if (running.find()) {
                            progress.update(finished[0] + Long.parseLong(running.group(2)), -1, "Dumping " + running.group(1));
                        }
                    });
                } catch (Exception e) {
                    // Rethrowing makes the job's future end with the error; the progress is not
                    // finished here.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                progress.finish(TaskProgress.Status.DONE, finished[0] + " documents dumped", null);
            }

            @Override
            public void cancel() {
                process.cancel();
            }
        };
        // The progress is attached to the task before the job is submitted, so the job's first
        // updates reach the task.
        task.track(progress);
        Future<?> future = ThreadPools.TRANSFER_POOL.submit(job);
        TaskWatcher.watch(progress, future, job);
        TaskRegistry.register(task, job, future, progress);
    }
}
