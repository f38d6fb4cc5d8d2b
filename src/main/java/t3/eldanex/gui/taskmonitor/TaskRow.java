/*
 * Wraps one task's Document as a row, adding an "expired" flag and recording when the row was
 * created. Callers can ask whether the row has outlived a number of seconds and can mark it
 * expired, which sets the flag and attaches a ColorProvider returning a grey colour. Equality and
 * hash code use only the document id and its desc, threadId, connectionId, client and active
 * values, so creation time and the expired flag never affect them.
 */
package t3.eldanex.gui.taskmonitor;

import com.google.common.base.Objects;

import java.time.Instant;

import org.eclipse.swt.graphics.Color;

import t3.utils.document.ColorProvider;
import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

class TaskRow
{
  Document document;
  private final Instant createdAt = Instant.now();
  
  
  TaskRow( Document doc )
  {
    document = doc;
    // The flag is inserted at index 0, making it the document's first field, and starts as false.
    document.addField( 0, new DocumentValue( "expired", FieldType.BOOLEAN, Boolean.valueOf( false ) ) );
  }

  
  boolean isOlderThan( int seconds )
  {
    // The comparison is strict: with seconds 30, it is true only once more than 30 seconds have
    // passed since construction.
    return Instant.now().isAfter( createdAt.plusSeconds( seconds ) );
  }
  
  
  final static Color EXPIRED_COLOR = t3.utils.gui.ColorCache.getColor( 100, 100, 100 );
  
  
  void markExpired()
  {
    document.setAttribute( ColorProvider.class, (ColorProvider)() -> EXPIRED_COLOR );
    document.getField( "expired" ).setValue( true );
  }
  
  
  @Override
  public boolean equals( Object o )
  {
      if( this == o )
          return true;
      if( o == null || getClass() != o.getClass() )
          return false;
      TaskRow that = (TaskRow) o;
      return Objects.equal( document.getId(), that.document.getId() ) &&
             Objects.equal( document.getValue( "desc" ), that.document.getValue( "desc" ) ) &&
             Objects.equal( document.getValue( "threadId" ), that.document.getValue( "threadId" ) ) &&
             Objects.equal( document.getValue( "connectionId" ), that.document.getValue( "connectionId" ) ) &&
             Objects.equal( document.getValue( "client" ), that.document.getValue( "client" ) ) &&
             Objects.equal( document.getValue( "active" ), that.document.getValue( "active" ) );
  }

  @Override
  public int hashCode()
  {
      return Objects.hashCode( document.getId(), document.getValue( "desc" ),
                               document.getValue( "threadId" ), document.getValue( "connectionId" ),
                               document.getValue( "client" ), document.getValue( "active" ) );
  }

  
}
