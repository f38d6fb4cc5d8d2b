package t3.utils.importexport;

import t3.utils.docsview.LazyTask;

/**
 * A cancellable import job that runs on the transfer pool.
 */
public interface ImportJob extends LazyTask {
}
