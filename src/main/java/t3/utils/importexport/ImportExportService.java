/*
 * Starts and tracks export, import and collection-copy jobs. Entry points look up connections by
 * id, build a tree of ProgressTask entries through the ProgressManager, wrap the work as a
 * DataTransfer, ImportOperation or other LazyTask, and submit it to a thread pool. TaskWatcher and
 * TaskRegistry then tie together the job's TaskProgress, the pool Future and the UI sink.
 * Listeners from createListenerWithFlag carry each transfer's counts and outcome back to its sink.
 * Export source resolution runs on its own named thread, and units of one export that use the same
 * connection share one executor handle through a synchronized map.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import mongo.utils.Features;
import t3.core.ImportRequest;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import t3.mongotools.MongoRestore;
import t3.mongotools.RestoreCommand;
import mongo.utils.NamedThread;
import mongo.utils.PluralText;
import mongo.utils.ErrorMessages;
import mongo.utils.KeyedCache;
import t3.utils.analytics.UsageLogger;
import t3.utils.concurrent.TaskWatcher;
import t3.utils.concurrent.ThreadPools;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionLocator;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.executor.ExecutorFactory;
import t3.utils.connman.executor.ExecutorHandle;
import t3.utils.docsview.LazyTask;
import t3.utils.docsview.MultiTask;
import t3.utils.docsview.ProgressSink;
import t3.utils.docsview.TaskProgress;
import t3.utils.docsview.TaskRegistry;
import t3.utils.export.OutputFormat;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.ExportModel;
import t3.utils.export.ExportOptions;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;
import t3.utils.export.formatoptions.FormatOptionsItem;
import t3.utils.export.importing.CollectionToCollectionData;
import t3.utils.export.importing.CollectionToCollectionImportRequest;
import t3.utils.export.config.ImportConfig;
import t3.utils.export.units.ImportUnit;
import t3.utils.export.importing.ImportItem;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.DirectSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.FormattedExportUnit;
import t3.utils.export.unit.MongoDumpUnit;
import t3.utils.progress.ProgressManager;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.query.model.QueryDefinition;
import t3.utils.tools.MongoRestoreProvider;
import t3.utils.transfer.importexport.source.CollectionDataSource;
import t3.utils.transfer.importexport.source.DataSource;
import t3.utils.transfer.importexport.source.FileDataSource;
import t3.utils.transfer.importexport.target.DocumentTarget;
import t3.utils.transfer.importexport.task.CopyTransferFactory;
import t3.utils.transfer.importexport.task.DataListener;
import t3.utils.transfer.importexport.task.DataTransfer;

/**
 * Keeps no per-job state: each job builds its own progress tasks, executor handles and listeners,
 * so the three injected collaborators are the only fields.
 */
public class ImportExportService {

    /**
     * Builds every ProgressTask here, and is the target of the cancel calls made when a multi-file
     * JSON item fails.
     */
    private final ProgressManager progressManager;
    /**
     * Looked up by connection UUID; find may return null for a removed connection, which importCsv
     * and exportUnit check before use.
     */
    private final ConnectionLocator connectionManager;
    /**
     * Called at each use to get the Shell passed to credential preparation and to the mongorestore
     * provider in importBson.
     */
    private final Supplier<Shell> shellSupplier;

    public ImportExportService(
            ProgressManager progressManager,
            ConnectionLocator connectionManager,
            Supplier<Shell> shellSupplier) {
        this.progressManager = progressManager;
        this.connectionManager = connectionManager;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Stops the same model from running twice: the registry entry for the model id is claimed here
     * and released only through the task's success or failure callback.
     */
    public void startExport(ExportModel model, ExportContext exportContext) {
        // If tryStart returns false, the method returns without building any task.
        if(!OperationRegistry.getInstance().tryStart(model.getId(), "export", "This export is already running." )) return;
        runExportJob(model, exportContext, () -> OperationRegistry.getInstance().finish(model.getId()), e -> OperationRegistry.getInstance().finish(model.getId()));
    }

    /**
     * Builds a top-level Export task whose progress counts finished children, schedules one child
     * per non-stale unit and returns the parent at once, while the work runs on other threads. The
     * success Runnable is adapted to the Function that onSuccess expects by returning null.
     */
    public ProgressTask runExportJob(final ExportModel model,
                                     ExportContext exportContext, Runnable success , Consumer failure) {

        // The unit count in the description includes stale units, which the loop below skips.
        final ProgressTask taskProgress = progressManager.newTask()
                .title("Export")
                .onSuccess(s -> { success.run(); return null; })
                .onFailure(failure)
                .options(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description("Exporting " + model.getUnits().size() + PluralText.pluralize(" unit", model.getUnits().size()))
                .build();

        // One executor handle per connection
        final Map<UUID,ExecutorHandle> executorServiceMap = new HashMap<>();
        // Holds the formats of the units actually scheduled, collected only for the usage log call
        // after the loop.
        List<String> exportFormats = new ArrayList<>();
        for (ExportUnit unit : model.getUnits()) {
            // Stale units get no progress task and are left out of the logged formats.
            if (unit.isStale()) {
                continue;
            }
            // Dump units bring their own executor and skip source resolution. Every other unit
            // goes through exportUnit, and all of them share executorServiceMap for this model.
            if (unit instanceof MongoDumpUnit) {
                exportBsonUnit(taskProgress, (MongoDumpUnit) unit, exportContext);
            } else {
                exportUnit(model, taskProgress, unit, executorServiceMap, exportContext);
            }
            // getFormat is read for every scheduled unit, dump units included, after the unit has
            // been handed off.
            exportFormats.add(unit.getFormat().getDescriptionTitle());
        }
        // Logged once, after every unit has been scheduled, not after the units have finished.
        UsageLogger.INSTANCE.logExecutedExport(model, exportFormats);
        return taskProgress;
    }

    /**
     * Creates a child task under the export and lets the dump unit's executor start itself with
     * this service, the executor config and the child as its UI task.
     */
    private void exportBsonUnit(ProgressTask taskProgress, MongoDumpUnit unit, ExportContext exportContext) {

        final ProgressTask uiTaskProgress = progressManager.newTask()
                .parent(taskProgress)
                .title(unit.getSource().getDisplayName())
                .options(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description("Exporting from 1 source")
                .build();

        // Shared by the synchronous catch below and by the executor for errors it reports later,
        // so both paths log the error and fail the child task the same way.
        Consumer<Exception> failureCallback = e -> {
            Logger.warn(e);
            reportFailure(uiTaskProgress, e.getMessage(), e);
        };
        try {
            unit.createExecutor(exportContext.getToolSettings(), exportContext.getFormatSettings())
                    .start(this, exportContext.getExecutorConfig(), progressManager, uiTaskProgress, failureCallback);
        } catch (Exception e) {
            failureCallback.accept(e);
        }
    }

    /**
     * Creates a Preparing child task at once, then starts a NamedThread and returns; the
     * connection lookup and source resolution run on that thread. Each resolved ExportTask then
     * gets its own cancellable grandchild task and a DataTransfer started through runExport.
     */
    private void exportUnit(ExportModel exportModel,
                            ProgressTask progressTask,
                            ExportUnit unit,
                            Map<UUID, ExecutorHandle> executorMap,
                            ExportContext context) {
        // part 1: resolve sources
        final ProgressTask uiTaskProgress = progressManager.newTask()
                .parent(progressTask)
                .title(unit.getSource().getDisplayName())
                .options(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description("Preparing export...")
                .build();

        // Sources are resolved and exported on a separate thread
        new NamedThread(() -> {
            // Stays empty when resolution throws, which leads to the empty-source failure below as
            // well as the reported error.
            List<ExportTask> data = new ArrayList<>();

            Exception error = null;
            try {
                // Step 1 Resolve Connection
                ExecutorHandle executorHandle = null;

                // Only connection sources need an executor; for a direct source the handle stays
                // null, and resolveSources does not use it on that path.
                if (unit.getSource() instanceof ConnectionSource) {

                    UUID connUId = ((ConnectionSource) unit.getSource()).getConnectionId();

                    // Fail if the connection no longer exists.
                    if (connectionManager.find(connUId) == null) {
                        // Thrown inside the try, so it reaches the common error handling and is
                        // shown on the Preparing task.
                        throw new Exception("connection no longer exists");
                    }

                    // Units of one export run on separate threads and share this map, so the
                    // lookup and the insert happen under its lock; two units on the same
                    // connection therefore get one handle, not two.
                    synchronized (executorMap) {
                        if (executorMap.containsKey(connUId)) {
                            executorHandle = executorMap.get(connUId);
                        } else {
                            executorHandle = ExecutorFactory.create(
                                    connectionManager.find(connUId),
                                    context.getExecutorConfig());
                            executorMap.put(connUId, executorHandle);
                        }
                    }
                }
                // Step 2: Find all the sources
                data.addAll(resolveSources(exportModel.getOptions(), unit, executorHandle, context));

            } catch (Exception e) {
                Logger.warn(e);
                error = e;
            }
            // The error is shown on the Preparing task, but execution continues into the checks
            // below.
            if (error != null) {
                reportFailure(uiTaskProgress, error.getMessage(), error);
            }
            // An empty result also fails the task, whether it comes from an error above or from a
            // source that resolved to nothing; the loop that follows then runs zero times.
            if (data.size() == 0) {
                uiTaskProgress.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
            }
            // part 2: one progress task and export per resolved source

            uiTaskProgress.setDescription("Exporting from " + PluralText.count(data.size(), "source"));

            // Each resolved source becomes a cancellable child of the Preparing task, with its
            // progress appended at the end and shown only as a percentage.
            for (ExportTask task : data) {

                DataSource dataSource = task.getDataSource();
                ProgressTask uiTaskDataTransferPresenter =
                        progressManager.newTask()
                                .parent(uiTaskProgress)
                                .title(dataSource.getDisplayString())
                                .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                .description("Exporting documents")
                                .cancellable(true)
                                .build();
                // Tasks for file outputs carry the resolved file path, while others have none, so
                // the setter is skipped for them.
                if (task.hasPath()) {
                    uiTaskDataTransferPresenter.setPath(task.getPath());
                }
                // runExport attaches an EXPORT listener, submits the transfer to the transfer pool
                // and tracks its progress in the child task.
                runExport(new DataTransfer(
                        dataSource,
                        task.getTarget()), uiTaskDataTransferPresenter);
            }
        }, "ImportExportService::exportWithImporterExporter").start();
    }

    /**
     * Imports one CSV source into a single target collection. The task is built before the
     * connection check, so a removed connection shows as a failed task with n/a in its title
     * instead of throwing. A file that cannot be opened fails the same task with File not found.
     * Only when both checks pass is an executor handle created and the transfer scheduled.
     */
    public void importCsv(final ImportConfig config,
                           Runnable success, final ExportContext context) {
        ImportSource source = config.getSource();
        // findById may return null for a removed connection. In that case the task below is
        // failed and no transfer is started.
        ConnectionConfig target = connectionManager.find(config.getTarget().getConnectionId());
        String targetCollection  = config
                .getTarget()
                .getCollectionName();
        String selectedDatabase  = config
                .getTarget()
                .getDatabaseName();
        ExportInsertionMethod insertionMethod = config
                .getTarget()
                .getInsertionMode();

        // Lets a plain Runnable serve as the task's success Function; the message argument is
        // ignored.
        Function<String, Void> successFunc = (s)    -> {
            success.run();
            return null;
        };
        // Failures are formatted and passed to successFunc, so the caller's Runnable runs on
        // either outcome and receives no error detail.
        Consumer<Throwable> failFunc = e -> successFunc.apply(ErrorMessages.format("", e));

        ProgressTask metaTask =
                progressManager.newTask().onSuccess(successFunc).onFailure(failFunc)
                .title("Import from CSV:" + source + " → " + selectedDatabase + "." + targetCollection + "@" + (target == null ? "n/a" : target.getServerText(false)))
                        .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                        .description("Importing documents")
                        .cancellable(true)
                        .build();

        // A removed connection is shown on the task already built, through reportFailure, and the
        // method stops before any file is opened.
        if (target == null) {
            reportFailure(metaTask, "connection no longer exists", new IllegalStateException("connection no longer exists"));
            return;
        }

        final DataSource fileSource;
        // Opening the source with the CSV options can throw IOException; it is logged and reported
        // on the task, and nothing is scheduled.
        try {
            fileSource = new FileDataSource(source, config.getCsvOptions());
        } catch (IOException e) {
            Logger.warn(e);
            reportFailure(metaTask, "File not found", e);
            return;
        }

        // A new handle is created for each CSV import, for the target connection only.
        ExecutorHandle executorHandle = ExecutorFactory.create(target, context.getExecutorConfig());

        runImport(
                new DataTransfer(
                        fileSource,
                        new DocumentTarget(
                                executorHandle,
                                selectedDatabase,
                                targetCollection,
                                insertionMethod)), metaTask);
    }

    /**
     * Imports a list of JSON items, all written through the connection of the first item. One
     * executor handle is created for that connection and reused for every item, whatever target id
     * the later items carry. Each item becomes a child of a single Import JSON task whose progress
     * counts finished children.
     */
    public void importJson(List<ImportItem> items,
                           Runnable success,
                           ExportContext context) {
        // An empty list does nothing: no task is built, nothing is logged and the success Runnable
        // is not run.
        if (items.isEmpty()) {
            return;
        }

        // May be null if that connection was removed; the task description then shows n/a.
        ConnectionConfig target = connectionManager.find(
                items
                .get(0)
                .getTarget()
                .getConnectionId()
        );

        ExecutorHandle executorHandle = ExecutorFactory.create(target, context.getExecutorConfig());

        Function<String, Void> successFunc = (s)    -> {
            success.run();
            return null;
        };
        // As in importCsv, the caller's Runnable runs on failure too, with the formatted error
        // discarded.
        Consumer<Throwable> failFunc = e -> successFunc.apply(ErrorMessages.format("", e));

        ProgressTask metaTask =
                progressManager.newTask().onSuccess(successFunc).onFailure(failFunc)
                        .title("Import JSON")
                        .options(ProgressOption.PROGRESS_IN_TITLE,
                                ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                                ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                        .description(String.format(
                                "Target: %s",
                                target == null ? "n/a" : target.getName()
                        ))
                        .cancellable(true)
                        .build();

        // Usage logging must not stop the import, so any Throwable from it is only logged at debug
        // level.
        try {
            UsageLogger.INSTANCE.logExecutedImport(OutputFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Throwable throwable) {
            Logger.debug(throwable, "Error attempting to log executed import.");
        }

        // Each call schedules its own transfer or validation step before it returns.
        for (ImportItem item : items) {
            importJsonUnit(executorHandle, metaTask, item);
        }
    }

    /**
     * Schedules the import of one item and returns the TaskProgress objects it created. A
     * multi-file directory source is first validated by importFromPath; only a successful
     * validation starts the transfer, and a failure of either step cancels the item's parent task.
     * Any other source is transferred at once. While validation is still running, the returned
     * list holds only the validation progress; the transfer progress is added later from the
     * callback.
     */
    private List<TaskProgress> importJsonUnit(ExecutorHandle executorHandle,
                                              ProgressTask metaTask,
                                              ImportItem item) {
        List<TaskProgress> taskList = new ArrayList<>();

        ImportSource source = item.getSource();
        String selectedCollection = item.getTarget().getCollectionName();
        String selectedDatabase = item
                        .getTarget()
                        .getDatabaseName();
        ExportInsertionMethod insertionMethod = item
                .getTarget()
                .getInsertionMode();

        // Multi-file handling needs both a FileSource and the item flag; a FileSource without the
        // flag is imported as a single source.
        boolean multiFileImport = source instanceof FileSource && item.isMultiFileImport();

        // Builds three tasks: a per-item parent that counts finished children, and under it a
        // validation task and a transfer task, both cancellable and shown as a percentage in the
        // title.
        if (multiFileImport) {
            String baseDir = ((FileSource) source).getPath()
                    .toString();

            ProgressTask metaTaskFile =
                    progressManager.newTask().parent(metaTask).title(baseDir + " → " + selectedDatabase + "." + selectedCollection)
                            .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                            .cancellable(true)
                            .build();

            ProgressTask uiTaskProgressValidating =
                    progressManager.newTask().parent(metaTaskFile)
                            .title("Validating JSON file -")
                            .options(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                            .cancellable(true)
                            .build();

            ProgressTask uiTaskProgressTransfer =
                    progressManager.newTask().parent(metaTaskFile)
                            .title("Importing documents -")
                            .options(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                            .cancellable(true)
                            .build();

            // The import starts once validation has succeeded
            uiTaskProgressValidating.addSuccessCallback(s -> {
                // Runs on validation success with the same source, handle and target fields as the
                // single-source path; both the transfer task and the item parent track the new
                // progress.
                TaskProgress importTaskProgress = runImportJob(
                        DataTransferFactory.create(
                                source,
                                executorHandle,
                                selectedDatabase,
                                selectedCollection,
                                insertionMethod
                        ), uiTaskProgressTransfer
                );

                uiTaskProgressTransfer.track(importTaskProgress);
                metaTaskFile.track(importTaskProgress);
                taskList.add(importTaskProgress);
                return null;
            });

            // If either child fails, metaTaskFile is cancelled through the ProgressManager.
            uiTaskProgressValidating.addFailureCallback(e -> progressManager.cancel(metaTaskFile));
            uiTaskProgressTransfer.addFailureCallback(e -> progressManager.cancel(metaTaskFile));

            // Validation is submitted only after both callbacks are in place.
            TaskProgress importTaskProgress = importFromPath(
                    baseDir,
                    uiTaskProgressValidating
            );

            uiTaskProgressValidating.track(importTaskProgress);
            metaTaskFile.track(importTaskProgress);
            taskList.add(importTaskProgress);
        } else {
            // Single source: one cancellable child task, and the transfer starts immediately.
            ProgressTask uiTaskProgress = progressManager.newTask()
                    .parent(metaTask)
                    .title(source + " → " + selectedDatabase +"." + selectedCollection)
                    .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .description("Importing documents")
                    .cancellable(true)
                    .build();

            // runImportJob sets an IMPORT listener on DataTransfer jobs and submits the job to the
            // transfer pool.
            TaskProgress importTaskProgress = runImportJob(
                    DataTransferFactory.create(
                            source,
                            executorHandle,
                            selectedDatabase,
                            selectedCollection,
                            insertionMethod
                    ), uiTaskProgress
            );

            uiTaskProgress.track(importTaskProgress);
            taskList.add(importTaskProgress);
        }

        return taskList;
    }

    /**
     * Restores BSON dumps or archives with mongorestore. The found connection gets its credentials
     * prepared with the current shell before the tool is set up. A null connection skips that step
     * and is passed on as it is, and the task description then shows n/a.
     */
    public void importBson(
            ImportRequest request,
            Runnable success,
            ExportContext context
    ) {
        final UUID connectionConfigUId = request.getConnectionId();

        Function<String, Void> successFunc = (s)    -> {
            success.run();
            return null;
        };

        ConnectionConfig target = connectionManager.find(connectionConfigUId);

        // The prepared config returned here replaces the found one for all later steps.
        if (target != null) {
            target = ConnectionManager.getInstance().prepareCredentials(target, shellSupplier.get());
        }

        // Built as a supplier, so the tool is resolved only when importBsonArchives asks for it; a
        // null result there aborts the import.
        final Supplier<MongoRestore> mongorestore =
                new MongoRestoreProvider(
                        context.getToolSettings()
                )
                        .forConnection(shellSupplier.get(), target);

        // As in the other imports, a failure runs the caller's Runnable with the formatted error
        // discarded.
        Consumer<Throwable> failFunc = e -> successFunc.apply(ErrorMessages.format("", e));
        ProgressTask metaTask = progressManager.newTask()
                .onSuccess(successFunc)
                .onFailure(failFunc)
                .title(request.getTitle())
                .options(ProgressOption.PROGRESS_IN_TITLE,
                    ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                        ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
                )
                .description(String.format(
                        "Target: %s",
                                target == null ? "n/a" : target.getName()
                ))
                .cancellable(true)
                .build();

        try {
            UsageLogger.INSTANCE.logExecutedImport(OutputFormat.BSON_ARCHIVE.toString(), false);
        } catch (Throwable throwable) {
            Logger.debug(throwable, "Error attempting to log executed import.");
        }

        // All progress tasks and restore commands are built and scheduled inside
        // importBsonArchives; the list it returns is not kept.
        importBsonArchives(
                target,
                mongorestore,
                metaTask,
                request
        );
    }

    /**
     * Copies one collection into another, possibly on a different server, through a
     * CollectionDataSource read on the source handle and a DocumentTarget written on the target
     * handle.
     */
    public void importCollection(
            CollectionToCollectionImportRequest request,
            Runnable success,
            ExportContext context
    ) {
        CollectionToCollectionData data = request.getSourceData();
        String targetCollection = request
                .getTarget()
                .getCollectionName();
        String selectedDatabase  = request
                .getTarget()
                .getDatabaseName();
        ExportInsertionMethod insertionMethod = request.getTarget()
                .getInsertionMode();

        // Source and target each get their own lookup and executor handle, even when they name the
        // same connection.
        final ConnectionConfig sourceConnection = connectionManager.find(request.getSourceData().getConnectionId());
        final ConnectionConfig targetConnection = connectionManager.find(request.getTarget().getConnectionId());

        final ExecutorHandle src = ExecutorFactory.create(sourceConnection, context.getExecutorConfig());
        final ExecutorHandle tgt = ExecutorFactory.create(targetConnection, context.getExecutorConfig());


        // Example: source db1.a on server S and target db2.b on server T give "Import collection:
        // db1.a@S → db2.b@T", with the server text from getServerText(false).
        String description = "Import collection: " +
                data.getDatabase() +
                "." +
                data.getCollection() +
                "@" +
                sourceConnection.getServerText(false) +
                " → " +
                selectedDatabase +
                "." +
                targetCollection +
                "@" +
                targetConnection.getServerText(false) ;

        Function<String, Void> successFunc = (s)    -> {
            success.run();
            return null;
        };

        // A failure is formatted and then dropped; only the caller's Runnable runs.
        Consumer<Throwable> failFunc = e -> successFunc.apply(ErrorMessages.format("", e));

        ProgressTask metaTask =
                progressManager.newTask().onSuccess(successFunc).onFailure(failFunc).title(description)
                        .options(ProgressOption.ADD_PROGRESS_AT_END, ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                        .description("Importing documents")
                        .cancellable(true)
                        .build();

        // The source query is built from the source database and collection with null as its first
        // argument; the two true flags are passed to CollectionDataSource as given.
        TaskProgress importTaskProgress =
        runImport(
                new DataTransfer(
                        new CollectionDataSource(
                                src,
                                QueryDefinition.of(
                                        null,
                                        data.getDatabase(),
                                        data.getCollection())
                        ,true
                        , true),
                        new DocumentTarget(
                                tgt,
                                selectedDatabase,
                                targetCollection,
                                insertionMethod
                                )),
                metaTask);

        metaTask.track(importTaskProgress);
    }

    /**
     * Shows a failure through the same scheduling path as real work. A LazyTask that starts and
     * then fails the UI task runs on the transfer pool with a fresh TaskProgress, so the task is
     * marked started before it is marked failed, and the call returns without waiting.
     */
    private void reportFailure(ProgressTask uiTaskProgress, String errorMessage, Throwable error) {
        runTask(
        LazyTask.of(() -> {
                    uiTaskProgress.start();
                    uiTaskProgress.fail(errorMessage, error);
                }),
                new TaskProgress(),
                uiTaskProgress);
    }

    /**
     * Turns one export unit into ExportTask entries, one per resolved data source. A connection
     * source may yield several named sources; a direct source yields exactly one, with an empty
     * name. The unit type then picks the writer: collection units get an executor per source,
     * formatted units get one output file per source or a shared target, and dump units or unknown
     * types produce only a log entry.
     */
    private List<ExportTask> resolveSources(ExportOptions options, ExportUnit unit, ExecutorHandle executorHandle, ExportContext exportContext) throws Exception {
        List<ExportTask> output = new ArrayList<>();
        ExportSource unitSourceRaw = unit.getSource();
        // Start by resolving all the available sources.
        List<Pair<String, DataSource>> resolvedSources = new ArrayList<>();
        // Only a ConnectionSource is resolved through the executor; any other source is cast to
        // DirectSource.
        if (unitSourceRaw instanceof ConnectionSource) {
            // A connection source may resolve to several data sources
            ConnectionSource unitSource = (ConnectionSource) unitSourceRaw;

            // Data masking applies only when a mapping exists and has units, and only if the
            // masking feature is enabled. The resulting flag goes to resolveSources together with
            // the export query and projection.
            FieldNode export = unit.getMaskingUnit().getMapping();
            boolean dependentQuery = export != null &&
                    !export.getUnits().isEmpty();

            resolvedSources.addAll(
                    unitSource.resolveSources(
                    executorHandle,
                    options.query,
                    options.projection,
                    dependentQuery && Features.isDataMaskingEnabled(),
                    true)
            );
        } else {
            // A direct source has an empty name, which later sends formatted output straight to
            // the folder path instead of a per-source file.
            resolvedSources.add(new Pair("", ((DirectSource) unitSourceRaw).getDataSource()));
        }
        // Collection units create a new executor for every source from the executor config alone;
        // no file target is involved.
        if (unit instanceof CollectionExportUnit) {
            CollectionExportUnit collectionExportUnit = (CollectionExportUnit) unit;
            for (Pair<String, DataSource> entry : resolvedSources) {
                output.add(
                        new ExportTask(
                                entry.getSecond(),
                                collectionExportUnit.createExecutor(exportContext.getExecutorConfig())
                        ));
            }
        } else if (unit instanceof FormattedExportUnit) {
            FormattedExportUnit formattedExportUnit = (FormattedExportUnit) unit;
            // File output derives each source's path from its key. Example: folder /out, key a.b
            // and extension .json give root /out/a.b.json, which is then passed through
            // resolveTargetPath; an empty key uses /out itself.
            if (unit.getTarget().getOutput() instanceof FileSource) {
                for (Pair<String, DataSource> entry : resolvedSources) {

                    // The pair's first element names the source and decides between single-file
                    // and per-source output.
                    String key = entry.getFirst();
                    // The location of the folder to export to
                    Path folder = ((FileSource) unit.getTarget().getOutput()).getPath();
                    // The file or folder path for this source
                    Path root;
                    if (Strings.isNullOrEmpty(key)) {
                        root = folder;
                    } else {
                        root = Paths.get(folder.toString(), entry.getFirst() + unit.getFileExtension());
                    }
                    // Prepare an export target
                    Path file = unit.resolveTargetPath(root);

                    // if key is not empty then we're dumping files into a folder instead of to a flat file
                    if (!Strings.isNullOrEmpty(key)) {
                        // Create the directory.
                        Files.createDirectories(unit.resolveTargetPath(folder));
                    }

                    // Each file gets its own ExportTarget, and the ExportTask keeps the file path
                    // so that exportUnit can attach it to the per-source UI task.
                    ExportTarget target = new ExportTarget(
                            FileSource.of(file));
                    output.add(
                            new ExportTask(
                                    entry.getSecond(),
                                    formattedExportUnit.createExecutor(target, exportContext.getFormatSettings()),
                                    file
                            ));
                }
            } else {
                // If the output isn't a FileSource then every source goes to the unit's own target.
                for (Pair<String, DataSource> entry : resolvedSources) {
                    output.add(
                            new ExportTask(
                                    entry.getSecond(),
                                    formattedExportUnit.createExecutor(unit.getTarget(), exportContext.getFormatSettings())
                            ));
                }
            }
        } else if (unit instanceof MongoDumpUnit) {
            // runExportJob sends dump units to exportBsonUnit before this point, so reaching this
            // branch only logs and returns the list unchanged.
            Logger.error("Shouldn't receive a BSONExportUnit at this point");
        } else {
            Logger.error("Unsupported export unit: " + unit);
        }
        return output;
    }

    /**
     * Import one or more MongoDB BSON archives with MongoRestore
     * @param target MongoDB Connection
     * @param mongoRestoreSupplier MongoRestore Supplier
     * @param metaTask The ProgressTask for the import
     * @param importRequest The ImportRequest
     * @return List<TaskProgress> One or more instances of TaskProgress
     */
    private List<TaskProgress> importBsonArchives(
            final ConnectionConfig target,
            final Supplier<MongoRestore> mongoRestoreSupplier,
            final ProgressTask metaTask,
            ImportRequest importRequest) {

        // Returned to the caller, with one TaskProgress per entry.
        final List<TaskProgress> taskList = new ArrayList<>();
        // Holds every operation created so far; failFunc cancels all operations in the list at the
        // moment it runs.
        final List<ImportOperation> operations = new ArrayList<>();

        // Shared failure handler for the restore tasks. It fails metaTask with a short message
        // chosen by the stopOnError flag, then cancels every operation already in the list.
        Consumer<Throwable> failFunc = e -> {
            String message;
            // The stopOnError flag only changes the message and log line; both branches fail
            // metaTask and cancel the operations.
            if (importRequest.isStopOnError()) {
                Logger.debug("--stopOnError: {0}", e);
                message = "--stopOnError";
            } else {
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
                message = "Failed to operate bson import";
            }
            metaTask.fail(message, e);
            operations.forEach(ImportOperation::cancel);
        };

        // Resolved once and reused for every entry; each entry still gets its own RestoreCommand.
        final MongoRestore mongoForConn = mongoRestoreSupplier.get();

        // Without a tool, the whole request fails through failFunc before any task is created, and
        // an empty list is returned.
        if (mongoForConn ==null) {
            Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
            failFunc.accept(new IllegalStateException(
                    "Cannot use mongoRestore for import from BSON. Aborting import operation."
            ));
            return Collections.emptyList();
        }

        // Progress task per source database, built by the given function
        final Map<String, ProgressTask> backgroundOperationsMap = new KeyedCache(sourceDb ->
                progressManager.newTask()
                        .parent(metaTask)
                        .onFailure(failFunc)
                        .title((String) sourceDb)
                        .options(ProgressOption.PROGRESS_IN_TITLE,
                                ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                                ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                        .cancellable(true)
                        .build()
        );

        // Use MongoRestore for importing BSON dumps
        for (ImportUnit importEntry : importRequest.getEntries()) {

            // Arguments come from the entry's restore options.
            RestoreCommand restoreCommand = mongoForConn.createCommand(target);
            restoreCommand.setArguments(importEntry.getRestoreOptions().getArguments());

            // Archive entries get no input path from the source.
            if (!importEntry.getRestoreOptions().isArchive()) {
                restoreCommand.setInputPath(importEntry.getSource().toString());
            }

            // One progress task per requested db.collection, keyed by its target name
            Map<String, ProgressTask> importOperationBackgroundMap = new HashMap<>();

            // Creates one task per target database.collection under that database's task. Example:
            // items db1.a and db1.a give one task and a warning for the second; items db1.a and
            // db2.b give tasks under the db1 and db2 parents.
            for (FormatOptionsItem item : importEntry.getCollections()) {

                String importMapKey = ImportOperation.key(
                        item.getDatabaseName(),
                        item.getCollectionName()
                );

                // Duplicate keys inside one entry keep the first task. The map is rebuilt for each
                // entry, so the same key in another entry gets a new task.
                if (importOperationBackgroundMap.containsKey(importMapKey)) {
                    Logger.warn(
                            "Background operations map already contains key {0}",
                            importMapKey
                    );
                    continue;
                }

                // The parent comes from backgroundOperationsMap by target database name, so
                // several entries restoring into one database share that database's task.
                importOperationBackgroundMap.put(
                        importMapKey,
                        progressManager.newTask()
                                .parent(
                                        backgroundOperationsMap.get(item.getDatabaseName())
                                )
                                .onFailure(failFunc)
                                .title(item.getCollectionName())
                                .options(ProgressOption.PROGRESS_IN_TITLE,
                                        ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION
                                )
                                .description("Importing " + item.getSourceDatabase() + "." + item.getSourceCollection() + "  as  " + item.getDatabaseName() + "." + item.getCollectionName())
                                .cancellable(true)
                                .build()

                );
            }

            // Chooses where this entry's progress is shown: the database task for a single
            // database, the collection's own task for a single collection, and metaTask for
            // all-databases restores or archives.
            final ProgressTask parentTask;
            if (!importEntry.getRestoreOptions().isAllDatabases() && !importEntry.getRestoreOptions().isArchive()) {
                if (importEntry.getRestoreOptions().isWholeDatabase()) {
                    // A whole database: its task from backgroundOperationsMap
                    parentTask = backgroundOperationsMap.get(
                            importEntry.getRestoreOptions().getDatabase());
                } else {
                    // A single collection: its task from importOperationBackgroundMap
                    String parentKey = ImportOperation.key(
                            importEntry.getRestoreOptions().getDatabase(),
                            importEntry.getRestoreOptions().getCollection()
                    );
                    // If the single collection was not among the listed items, no task exists for
                    // it, and progress falls back to metaTask.
                    if (importOperationBackgroundMap.containsKey(parentKey)) {
                        parentTask = importOperationBackgroundMap.get(parentKey);
                    } else {
                        Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                        parentTask = metaTask;
                    }
                }
            } else {
                // If all DBS or an archive then parent is always the metaTask
                parentTask = metaTask;
            }

            // Built from the per-collection map and a builder for indeterminate tasks under
            // parentTask, each titled by ImportOperation.displayName; the operation receives it
            // together with the parent.
            KeyedCache restoreParsingUiProgress = new KeyedCache(importOperationBackgroundMap, database ->
                progressManager.newTask()
                        .parent(parentTask )
                        .onFailure(failFunc)
                        .title(ImportOperation.displayName((String) database))
                        .options(
                                ProgressOption.INDETERMINATE_PROGRESS,
                                ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION
                        )
                        .description("")
                        .build()
            );

            // Create the import operation. Wraps the RestoreCommand with its progress tasks
            ImportOperation operation = new ImportOperation(
                    restoreCommand,
                    parentTask,
                    restoreParsingUiProgress
            );

            // Added before scheduling, so a failure reported by this task or any later one also
            // cancels this operation.
            operations.add(operation);
            // A fresh progress for each entry; parentTask tracks it before the operation is
            // submitted.
            TaskProgress importTaskProgress = new TaskProgress();
            parentTask.track(importTaskProgress);
            taskList.add(importTaskProgress);
            // Progress tracking is attached to parentTask, while the pool registration uses
            // metaTask as the sink.
            runTask(operation, importTaskProgress, metaTask);
        }
        // Read-only view; the list is complete at this point because every entry was scheduled in
        // the loop.
        return Collections.unmodifiableList(taskList);
    }

    /**
     * Schedules any ImportJob on the transfer pool and tracks it in the given task. Only
     * DataTransfer jobs get an IMPORT listener; other ImportJob types run without a listener set
     * here.
     */
    public TaskProgress runImportJob(ImportJob task, ProgressTask uiTaskProgress) {
        TaskProgress taskProgress = new TaskProgress();
        // A transfer reports its counts and outcome through a listener, as in runImport.
        if (task instanceof DataTransfer) {
            ((DataTransfer) task).setListener(createListener(uiTaskProgress, taskProgress, OperationType.IMPORT));
        }
       runTask(task, taskProgress, uiTaskProgress);
       uiTaskProgress.track(taskProgress);
       return taskProgress;
    }

    /**
     * Default listener: final statistics on and no message prefix.
     */
    private DataListener createListener(ProgressSink uiProgressSink, TaskProgress taskProgress, OperationType operationType) {
        return createListenerWithFlag(uiProgressSink, taskProgress, true , operationType , "");
    }

    /**
     * Same as createListener but with a prefix on the listener's messages, used for the two passes
     * of a copy onto the same collection.
     */
    private DataListener createPrefixedListener(ProgressSink uiProgressSink, TaskProgress taskProgress, OperationType operationType, String prefix) {
        return createListenerWithFlag(uiProgressSink, taskProgress, true , operationType , prefix);
    }

    /**
     * Every listener is a CompletionListener bound to this service, the sink and the progress
     * object; only runExportAsync passes a statistics flag chosen by its caller.
     */
    private DataListener createListenerWithFlag(ProgressSink uiProgressSink, TaskProgress taskProgress, boolean enableFinalStatistics, OperationType operationType, String prefixMessage) {
        return new CompletionListener(this, uiProgressSink, taskProgress, operationType, enableFinalStatistics , prefixMessage);
    }

    /**
     * Copies a collection between connections. When source and target are the same collection and
     * source documents are kept, the copy runs in two passes through a uniquely named temporary
     * collection. Pass 1 replaces the temporary collection with the source data, and pass 2 writes
     * that data into the target with the requested insertion method. Both passes are submitted
     * together as one MultiTask on the transfer pool.
     */
    public TaskProgress copyCollection(
            Connection source,
            String sourceDatabase,
            String sourceCollection,
            ProgressSink uiProgressSink,
            Connection target,
            String targetDatabase,
            String targetCollection,
            ExportInsertionMethod insertionMethod,
            boolean deleteSourceDocuments,
            boolean enableCompositeKeyInference) {
        // Progress of the direct copy, or of pass 1 in the two-pass case; the pass 2 progress is
        // watched but not returned.
        TaskProgress taskProgress = new TaskProgress();

        // Copying a collection onto itself cannot read and write the same collection in one pass,
        // so it goes through a temporary collection in two passes. This route is taken only when
        // source and target are the same collection and source documents are kept.
        if (canUseDirectCopy(source, sourceDatabase, sourceCollection, target, targetDatabase, targetCollection, insertionMethod)
                && !deleteSourceDocuments) {
            // create temp name
            String tempName = tempCollectionName(targetCollection);
            // Transfer to temp collection
            final DataListener destinationPass1 = wrapWithDatabase(
                    target,
                    targetDatabase,
                    tempName,
                    true,
                    new PassDataListener(this, createPrefixedListener(
                            uiProgressSink,
                            taskProgress,
                            OperationType.COPY,
                            "Pass 1/2 (source → temp): ")
                    )
            );

            // Pass 1 always drops any existing temporary collection first; the caller's insertion
            // method applies only in pass 2.
            final DataTransfer task1 = CopyTransferFactory.create(
                    source,
                    sourceDatabase,
                    sourceCollection,
                    target,
                    targetDatabase,
                    tempName,
                    enableCompositeKeyInference,
                    ExportInsertionMethod.DROP_EXISTING_COLLECTION,
                    deleteSourceDocuments);
            task1.setListener(destinationPass1);

            // Transfer temp collection back to target
            TaskProgress taskProgress2 = new TaskProgress();
            // Pass 2 reads the temporary collection and writes into the real target. Its listener
            // has its own TaskProgress and passes false to wrapWithDatabase where pass 1 passes
            // true.
            final DataListener destinationPass2 = wrapWithDatabase(
                    target,
                    targetDatabase,
                    tempName,
                    false,
                    createPrefixedListener(
                            uiProgressSink,
                            taskProgress2,
                            OperationType.COPY,
                            "Pass 2/2 (temp → target): ")
            );
            final DataTransfer task2 = CopyTransferFactory.create(
                    target,
                    targetDatabase,
                    tempName,
                    target,
                    targetDatabase,
                    targetCollection,
                    enableCompositeKeyInference,
                    insertionMethod,
                    deleteSourceDocuments);
            task2.setListener(destinationPass2);

            // Scheduling
            MultiTask multiTask = new MultiTask(
                    Lists.newArrayList(
                            new Pair<>(taskProgress, task1),
                            new Pair<>(taskProgress2, task2)
                    )
            );
            // One future covers both passes: TaskWatcher watches both progress objects against it,
            // and the MultiTask is registered with the sink under that future.
            Future<?> future = ThreadPools.TRANSFER_POOL.submit(multiTask);
            TaskWatcher.watchAll(
                    Lists.newArrayList(
                            taskProgress,
                            taskProgress2
                    ), future, multiTask
            );
            multiTask.register(uiProgressSink, future);
        } else { // Otherwise transfer directly
            // Any other copy, including one that deletes source documents from the same
            // collection, is a single transfer with a plain COPY listener scheduled through
            // runTask.
            final DataListener destination = createListener(
                    uiProgressSink,
                    taskProgress,
                    OperationType.COPY
            );
            final DataTransfer task = CopyTransferFactory.create(
                    source,
                    sourceDatabase,
                    sourceCollection,
                    target,
                    targetDatabase,
                    targetCollection,
                    enableCompositeKeyInference,
                    insertionMethod,
                    deleteSourceDocuments);
            task.setListener(destination);
            // Scheduled like any other transfer and registered with the caller's sink.
            runTask(task, taskProgress, uiProgressSink);
        }
        return taskProgress;
    }

    /**
     * Runs ImportFromPathTask on the transfer pool with an ImportPathListener. importJsonUnit uses
     * it as the validation step of a multi-file import, where a success callback on the sink
     * starts the actual transfer.
     */
    public TaskProgress importFromPath(String path, ProgressSink uiProgressSink) {
        final TaskProgress taskProgress = new TaskProgress();
        final ImportFromPathTask task = new ImportFromPathTask(path);
        task.setListener(new ImportPathListener(this, uiProgressSink, taskProgress));
        final Future<?> future = ThreadPools.TRANSFER_POOL.submit(task);
        TaskWatcher.watch(taskProgress, future, task);
        TaskRegistry.register(uiProgressSink, task, future, taskProgress);
        return taskProgress;
    }

    /**
     * Tracks the progress in the sink before the transfer is submitted, then schedules it with an
     * IMPORT listener.
     */
    public TaskProgress runImport(DataTransfer dataTransfer, ProgressSink uiProgressSink) {
        final TaskProgress taskProgress = new TaskProgress();
        uiProgressSink.track(taskProgress);
        dataTransfer.setListener(
                createListener(
                    uiProgressSink,
                    taskProgress,
                    OperationType.IMPORT));
        runTask(dataTransfer, taskProgress, uiProgressSink);
        return taskProgress;
    }

    /**
     * Same as runImport but with an EXPORT listener, and the progress is tracked in the sink only
     * after the transfer has been submitted.
     */
    public TaskProgress runExport(DataTransfer dataTransfer, ProgressSink uiProgressSink) {

        final TaskProgress taskProgress = new TaskProgress();
        dataTransfer.setListener(
                createListener(
                        uiProgressSink,
                        taskProgress,
                        OperationType.EXPORT
                )
        );

        runTask(dataTransfer, taskProgress, uiProgressSink);
        uiProgressSink.track(taskProgress);
        return taskProgress;
    }

    /**
     * Export variant that uses the background pool instead of the transfer pool and lets the
     * caller turn final statistics off; the sink does not track the returned progress here.
     */
    public TaskProgress runExportAsync(DataTransfer dataTransfer, ProgressSink uiProgressSink, boolean enableFinalStatistics) {

        final TaskProgress taskProgress = new TaskProgress();
        dataTransfer.setListener(
                createListenerWithFlag(
                        uiProgressSink,
                        taskProgress,
                        enableFinalStatistics,
                        OperationType.EXPORT,
                        ""
                )
        );

        // Run task asynchronously
        final Future<?> future = ThreadPools.BACKGROUND_POOL.submit(dataTransfer);
        // The watcher and the registry are attached after submission, as in runTask.
        TaskWatcher.watch(taskProgress, future, dataTransfer);
        TaskRegistry.register(uiProgressSink, dataTransfer, future, taskProgress);

        return taskProgress;
    }

    /**
     * Common scheduling step: submits the task to the transfer pool, hands the future and task to
     * TaskWatcher with the progress, and registers sink, task, future and progress with
     * TaskRegistry. It returns without waiting.
     */
    private void runTask(LazyTask dataTransfer, TaskProgress taskProgress, ProgressSink uiProgressSink) {
        final Future<?> exportFuture = ThreadPools.TRANSFER_POOL.submit(dataTransfer);
        TaskWatcher.watch(taskProgress, exportFuture, dataTransfer);
        TaskRegistry.register(uiProgressSink, dataTransfer, exportFuture, taskProgress);
    }

    /**
     * Decides whether the two-pass route through a temporary collection is used; insertionMethod
     * is accepted, but the result depends only on isSameCollection.
     */
    private static boolean canUseDirectCopy(
            Connection source,
            String sourceDatabase,
            String sourceCollection,
            Connection target,
            String targetDatabase,
            String targetCollection,
            ExportInsertionMethod insertionMethod) {
        // Dropping the existing collection while it is also the source would wipe the data before
        // it is read, so every copy onto the same collection takes the two-pass route.
        return isSameCollection(source, sourceDatabase, sourceCollection, target, targetDatabase, targetCollection);
    }

    private static boolean isSameCollection(
            Connection source,
            String sourceDatabase,
            String sourceCollection,
            Connection target,
            String targetDatabase,
            String targetCollection) {
        // Same server as judged by Connection.isSameServer, plus exact, case-sensitive equality of
        // the database and collection names; for example, db1.a and db1.A count as different.
        return source.isSameServer(target)
                && sourceDatabase.equals(targetDatabase)
                && sourceCollection.equals(targetCollection);
    }

    /**
     * Wraps a pass listener in a CollectionTarget bound to the temporary collection in the target
     * database; pass 1 passes true for removeFieldsStart and pass 2 passes false.
     */
    private static DataListener wrapWithDatabase(
            Connection target,
            String targetDatabase,
            String tempName,
            boolean removeFieldsStart,
            DataListener child) {
        return new CollectionTarget(
                removeFieldsStart,
                child,
                target.getDatabase(targetDatabase),
                tempName);
    }

    /**
     * Builds the temporary name from the target name, the current local time to the second and six
     * random digits. For target users it has the form users.temp (... @ yyyy-MM-dd
     * HH:mm:ss.NNNNNN), so two copies started in the same second still differ unless the digits
     * collide.
     */
    private static String tempCollectionName(String targetCollection) {
        return String.format(
                "%s.temp (Workbench export " + "@ "+ "%s.%s)",
                targetCollection,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss") //e.g. 2014-03-11 20:00:14
                        .format(LocalDateTime.now()),
                RandomStringUtils.randomNumeric(6)
        );
    }
}
