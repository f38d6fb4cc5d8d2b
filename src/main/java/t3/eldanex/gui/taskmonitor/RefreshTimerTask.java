/*
 * Timer task that queues the owner's refresh onto the SWT UI thread through asyncExec, since the
 * timer thread must not touch widgets.
 */
package t3.eldanex.gui.taskmonitor;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class RefreshTimerTask extends TimerTask
{
  final TaskMonitorView owner;

  
  RefreshTimerTask( TaskMonitorView v )
  {
    owner = v;
  }
  
    
  @Override
  public void run()
  {
    Display.getDefault().asyncExec( () -> owner.refresh() );
  }

}
