package t3.eldanex.mongodb.app;

import t3.utils.docsview.LazyTask;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.ImportJob;
import t3.utils.progress.ProgressTask;

/** Runs background jobs (masking pipelines, imports) on the transfer pool, each reporting to its progress task. */
public class PipelineRunner {

    private final ImportExportService service;

    PipelineRunner(ImportExportService service) {
        this.service = service;
    }

    public void run(LazyTask job, ProgressTask task) {
        // The service takes only an ImportJob. run and cancel are forwarded, so a cancel from the
        // progress task reaches the job.
        service.runImportJob(new ImportJob() {
            @Override
            public void run() {
                job.run();
            }

            @Override
            public void cancel() {
                job.cancel();
            }
        }, task);
    }
}
