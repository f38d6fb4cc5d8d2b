/*
 * Kinds of log entry: one carrying a document id, a field id, or no id. toString returns text
 * equal to the constant name.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum LogMessageType {

  LOG_WITH_DOC_ID ( "LOG_WITH_DOC_ID" ),
  LOG_WITH_FIELD_ID ( "LOG_WITH_FIELD_ID" ),
  NONE ( "NONE" );

  private final String description;

  private LogMessageType (
     String description ) {

    this.description = description;
  }

  @Override
  public String toString () {
    return description;
  }
}
