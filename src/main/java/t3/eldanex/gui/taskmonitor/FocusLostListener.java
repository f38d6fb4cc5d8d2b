/*
 * When the watched control loses focus, ends the owner's edit first and then applies whatever text
 * the owner's valueText holds.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostListener extends FocusAdapter
{
  final TaskMonitorView owner;

  
  FocusLostListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void focusLost( FocusEvent e )
  {
    owner.endEdit();
    owner.applyText( owner.valueText.getText() );
  }
  
  
}
