/*
 * Keeps the tab's column selector in step with an import selection. On load, clear or error it
 * posts a task to the UI thread that ends the selector's busy state and then fills it with the
 * names of the selected ids, empties it, or shows the error message. Each task first checks that
 * the selector is not disposed, since it may run after the widget is gone.
 */
package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.format.NodeLookup;
import t3.utils.importing.job.events.ImportEvent;
import t3.utils.importing.job.events.ImportListener;
import t3.utils.importing.job.model.ImportSelection;
import t3.utils.swt.AsyncUtils;

class ColumnListUpdater implements ImportListener {
  
  final ImportSelection fieldSource;
  
  final MigrationFromSqlUnitTab owner;
  ColumnListUpdater (MigrationFromSqlUnitTab owner, ImportSelection fieldSource) {
    this.owner = owner;
    this.fieldSource = fieldSource;
  }
  
  @Override
  public void onLoaded (ImportEvent event) {
    ImportSelection selection = fieldSource;
      
    // Ids are resolved on the UI thread through a fresh NodeLookup, each id mapped to the text of
    // its indexed entry, keeping id order.
    AsyncUtils.runOnUiThread (() -> {
      NodeLookup lookup = new NodeLookup ();
      List names = (List) selection.getIds ().stream ()
          .map (id -> lookup.getIndex ().find (id).text)
          .collect (Collectors.toList ());
      if (!AsyncUtils.isDisposed (owner.columnSelector)) {
        owner.columnSelector.setBusy (false);
        owner.columnSelector.setItems (names);
      }
    });
    
  }

  @Override
  public void onCleared (ImportEvent event) {
    AsyncUtils.runOnUiThread (() -> {
      if (!AsyncUtils.isDisposed (owner.columnSelector)) {
        owner.columnSelector.setBusy (false);
        owner.columnSelector.clear ();
      }
    });
  }

  @Override
  public void onError (ImportEvent event, Throwable t) {
    AsyncUtils.runOnUiThread (() -> {
      if (!AsyncUtils.isDisposed (owner.columnSelector)) {
        owner.columnSelector.setBusy (false);
        owner.columnSelector.setErrorMessage (t.getMessage ());
      }
    });
  }
  
}
