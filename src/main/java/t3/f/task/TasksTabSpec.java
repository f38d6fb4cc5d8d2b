/*
 * Describes the saved Tasks tab as type "TasksTab" at version 1; createComponent turns it into a
 * TasksTabView. The Map constructor rebuilds a saved spec, and the empty one is filled by
 * TasksTabView.snapshot.
 */
package t3.f.task;

import java.util.Map;

import t3.utils.persistence.ComponentSpec;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;

public class TasksTabSpec extends ComponentSpec
{
  public TasksTabSpec()
  {
    super();
  }

  public TasksTabSpec(Map map)
  {
    super(map);
  }

  @Override
  public int getVersion()
  {
    return 1;
  }

  @Override
  public String getType()
  {
	  return "TasksTab";
  }
  
  public TasksTabView createView(StateBag stateBag)
  {
    return new TasksTabView(this, stateBag);
  }
  
  @Override
  public Persistable createComponent(StateBag stateBag)
  {
    return createView(stateBag);
  }
}
