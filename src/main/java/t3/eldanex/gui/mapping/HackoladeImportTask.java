/*
 * Reads a data-model file as UTF-8, parses it into import entities using the owner's source
 * connection, and validates each entity's tree against the owner's configuration, reporting every
 * step on one progress monitor. runImport runs the three steps in that order and checks for a
 * cancel request after each one. A failing step reports its exception and yields an empty list,
 * but if a cancel was requested, InterruptedException is thrown instead.
 */
package t3.eldanex.gui.mapping;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import app.utils.connman.ProgressMonitor;

class HackoladeImportTask implements Callable {
  final ProgressMonitor progress;
  final File file;
  final MigrationFromSqlTab owner;
  /**
   * Set from the monitor's cancel callback and polled between steps; nothing resets it to false
   * once it is set.
   */
  private boolean cancelRequested;

  HackoladeImportTask(final MigrationFromSqlTab tab, final ProgressMonitor monitor, final File hackoladeFile) {
    owner = tab;
    progress = monitor;
    file = hackoladeFile;
    cancelRequested = false;
  }

  private String readFileContent() throws IOException {
    progress.start("Reading from the Hackolade file");
    // The cancel listener is registered only here, so readFileContent must run first for cancels
    // to be seen at all.
    progress.setCancelListener(() -> cancelRequested = true);
    final String s = FileUtils.readFileToString(file, Charset.forName("UTF-8"));
    progress.completeStep();
    return s;
  }

  private List parseContent(final String s) throws t3.utils.dataset.DatasetParseException {
    progress.step("Processing the Hackolade file content");
    final List<t3.utils.dataset.HackoladeEntity> list = t3.utils.dataset.HackoladeParser.parse(s, owner.sourceConnection);
    progress.completeStep();
    return list;
  }

  private void validateUnits(final List<t3.utils.dataset.HackoladeEntity> units) throws InterruptedException {
    progress.step("Validating created import units");
    // Passes only if the validator returns an empty result for every entity's tree; allMatch on an
    // empty list is true, so no entities also passes.
    if (units.stream().map(t3.utils.dataset.HackoladeEntity::getTree).allMatch(config -> owner.validateConfiguration(config).isEmpty())) {
      progress.completeStep();
    }
    else {
      checkCancelled();
      progress.reportError(new Exception("Studio 3T could not resolve some Data Mappings for the imported file. From the Overview tab, please find any affected unit and click on the Mappings button to manually remap the Dataset."));
      // This branch throws only on cancel, so runImport still calls finish and returns the parsed
      // units after the error is reported.
      progress.complete(false);
    }
  }

  public List runImport() throws Exception {
    final String s;
    try {
      s = readFileContent();
    }
    catch (Exception e) {
      return handleFailure(e);
    }
    checkCancelled();

    final List<t3.utils.dataset.HackoladeEntity> units;
    try {
     units = parseContent(s);
    }
    catch (Exception e) {
      return handleFailure(e);
    }
    checkCancelled();

    try {
      validateUnits(units);
    }
    catch (Exception e) {
      return handleFailure(e);
    }
    checkCancelled();

    progress.finish();
    return units;
  }

  private void checkCancelled() throws InterruptedException {
    if (cancelRequested) {
      throw new InterruptedException();
    }
  }

  private List handleFailure(final Exception e) throws InterruptedException {
    checkCancelled();
    progress.reportError(e);
    return Collections.<t3.utils.dataset.HackoladeEntity>emptyList();
  }

  public Object call() throws Exception {
    return runImport();
  }
}
