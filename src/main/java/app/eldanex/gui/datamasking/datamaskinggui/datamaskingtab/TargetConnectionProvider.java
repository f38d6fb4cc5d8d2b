/*
 * Supplies connection details for the target side: the tab's task name, the name of the connection
 * whose id the job stores, and a validation message while no target connection is set. The name
 * lookup returns null when the job holds no id or when ConnectionManager finds no configuration
 * for it.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ConnectionInfoProvider;

class TargetConnectionProvider implements ConnectionInfoProvider {
  
  final DataMaskingTab tab;
  final DataMaskingTabComposite panel;
  
  TargetConnectionProvider (DataMaskingTabComposite panel, DataMaskingTab tab) {
    this.panel = panel;
    this.tab = tab;
  }

  @Override
  public String getTaskName () {
    return panel.tab.getTaskName();
  }

  @Override
  public String getConnectionName () {
    UUID id = panel.tab.job.getTargetConnectionId();
    if (id == null) {
      return null;
    }
    
    ConnectionManager cm = ConnectionManager.getInstance();
    ConnectionConfig connection = cm.find(id);
    if (connection != null) {
      return connection.getName();
    }
    
    return null;
  }

  @Override
  public String getValidationMessage () {
    if (panel.tab.getTargetConnection() == null) {
      return "Select target connection";
    }
    
    return null;
  }

}
