/*
 * Holds a joined table's name, its alias and its join conditions together in final fields.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

class JoinDescriptor {
  
  final String tableName;
  final String alias;
  final List conditions;
  
  public JoinDescriptor (String tableName, String alias, List conditions) {
    this.tableName = tableName;
    this.alias = alias;
    this.conditions = conditions;
  }
  
}
