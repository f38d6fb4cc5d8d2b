/*
 * Tab type whose type string is the constant MigrationFromSqlUnitTab, tied to the one tab passed
 * in.
 */
package t3.eldanex.gui.mapping;

import t3.utils.gui.TabType;

class MigrationFromSqlUnitTabType extends TabType {
  
  final MigrationFromSqlUnitTab tab;
  
  MigrationFromSqlUnitTabType (MigrationFromSqlUnitTab tab) {
    this.tab = tab;
  }
  
  @Override
  public String getType () {
    return "MigrationFromSqlUnitTab";
  }
  
  
}
