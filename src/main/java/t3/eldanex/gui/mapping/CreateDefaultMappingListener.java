/*
 * Replaces the tab's mapping with a default one built from the query editor's SQL text. It needs
 * the query builder's metadata cache; without it an error asks the user to connect. After a
 * confirmation, a DataTree for the query is populated from that metadata and installed in the
 * tab's tree panel and both preview views, then the view is refreshed.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.license.NoticeBuilder;
import t3.eldanex.gui.license.NoticeType;
import t3.sqlnosql.DatabaseException;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.DatasetTreeBuilder;
import t3.utils.editor.view.HelpView;
import t3.utils.gui.dialogs.Dialogs;

class CreateDefaultMappingListener extends SelectionAdapter {
  
  final MigrationFromSqlUnitTab tab;
  final HelpView queryEditor;
  
  CreateDefaultMappingListener (MigrationFromSqlUnitTab tab, HelpView queryEditor) {
    this.tab = tab;
    this.queryEditor = queryEditor;
  }
  
  @Override
  public void widgetSelected (SelectionEvent e) {
    if (tab.queryBuilder.getMetadataCache () != null) {
      // Any result other than 0, the index of the Yes label, leaves the current mapping in place.
      if (Dialogs.showRememberedChoice (tab.getShell (), "Create New Default Mapping", 
          "Creating a new default mapping will not preserve any changes to the current schema or dataset views.\n\nWould you like to continue?", 3,
          "MigrationToSQL_create_new_mapping_warning", 
          new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0, 
          1) != 0)
        return;
      
      DataTree tree = new DataTree (new CustomQueryDataset ("custom_query", queryEditor.getText ()));
      // A metadata failure shows an error and returns before any tab field changes.
      try {
        new DatasetTreeBuilder (tab.queryBuilder.getMetadataCache ()).populateTree (tree);
      } catch (DatabaseException e1) {
        Dialogs.showError (tab.getShell (), "Error while creating default mapping", e1);
        return;
      }
      // The old preview results no longer match the new tree, hence the out-of-date notice and the
      // disabled run button.
      tab.noticeBar.post (new NoticeBuilder (NoticeType.RESULTS_OUT_OF_DATE, "The default mapping was created; refresh the preview to see its documents.").build ());
      tab.noticeBar.setVisible (false);
      tab.runButton.setEnabled (false);
      
      tab.dataTree = tree;
      tab.treePanel.setTree (tree);
      tab.treeView.setDisplayMode (tab.queryBuilder::validateConfiguration);
      tab.treeView.setQuery (tree);
      tab.tableView.setDisplayMode (tab.queryBuilder::validateConfiguration);
      tab.tableView.setQuery (tree);
      tab.refreshView ();
    } else {
      Dialogs.showError (tab.getShell (), "Error while creating default mapping", "Please connect to a SQL Database and try again.");
    }
  }
}
