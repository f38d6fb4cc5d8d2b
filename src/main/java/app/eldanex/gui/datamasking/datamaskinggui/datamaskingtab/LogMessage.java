/*
 * Immutable log entry that pairs a message with a LogMessageType and an optional id. The static
 * factories fix the type, and the private constructor lets only NONE omit the id.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

public class LogMessage {

  private final LogMessageType type;
  private final String         id;
  private final String         message;

  public static LogMessage create (
     LogMessageType type,
     String message,
     String id ) {

    return new LogMessage ( type, message, id );
  }

  public static LogMessage withDocId (
     String message,
     String id ) {

    return new LogMessage (
       LogMessageType.LOG_WITH_DOC_ID,
       message,
       id );
  }

  public static LogMessage withFieldId (
     String message,
     String id ) {

    return new LogMessage (
       LogMessageType.LOG_WITH_FIELD_ID,
       message,
       id );
  }

  /**
   * Builds a NONE entry with a null id, which the constructor accepts only for that type.
   */
  public static LogMessage ofMessage ( String message ) {
    return new LogMessage (
       LogMessageType.NONE,
       message,
       null
    );
  }

  private LogMessage ( LogMessageType type,
                       String message,
                       String id ) {

    // Any other type with a null id throws NullPointerException naming the type; for example,
    // withDocId(msg, null) fails with LOG_WITH_DOC_ID in its text. The message itself is not
    // checked.
    if ( type != LogMessageType.NONE ) {
      Objects.requireNonNull (
         id,
         String.format (
            "id cannot be null for DMLogMessage of type %s",
            type.toString()
         )
      );
    }

    this.type  = type;
    this.message = message;
    this.id        = id;
  }

  public LogMessageType getType () {
    return type;
  }

  public String getMessage () {
    return message;
  }

  public String getId () {
    return id;
  }
}
