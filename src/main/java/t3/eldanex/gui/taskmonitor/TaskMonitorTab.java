/*
 * Persisted state for a task monitor tab, tagged with type "TaskMonitorTab" and version 1, from
 * which the live TaskMonitorView is built.
 */
package t3.eldanex.gui.taskmonitor;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.StateBag;

public class TaskMonitorTab extends t3.utils.state.PersistedState
{
  
  public TaskMonitorTab(){}
  
  
  public TaskMonitorTab( Map map )
  {
    super( map );
  }
  
  
  @Override
  public int getVersion()
  {
    return 1;
  }
  
  @Override
  public String getType()
  {
    return "TaskMonitorTab";
  }
  
  
  public TaskMonitorView createView(StateBag stateBag)
  {
    return new TaskMonitorView( this, stateBag );
  }


  /**
   * Restoring yields the view itself, built by createView with this tab and the given state bag.
   */
  @Override
  public Persistable createPersistable( StateBag stateBag )
  {
    return createView( stateBag );
  }

  
}
