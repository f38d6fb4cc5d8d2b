/*
 * Kinds of update, covering type and method changes, method and example updates, and dialog
 * creation or update. Each constant's toString returns text identical to its name.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum UpdateType {

  TYPE_CHANGE ( "TYPE_CHANGE" ),
  METHOD_CHANGE ( "METHOD_CHANGE" ),
  METHOD_UPDATE ( "METHOD_UPDATE" ),
  EXAMPLE_UPDATE ( "EXAMPLE_UPDATE" ),
  CREATE_DIALOG ( "CREATE_DIALOG" ),
  UPDATE_DIALOG ( "UPDATE_DIALOG" );

  private final String description;

  private UpdateType ( String description ) {
    this.description = description;
  }

  @Override
  public String toString() {
     return description;
  }
}
