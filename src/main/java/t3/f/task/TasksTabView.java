/*
 * Hosts the task list panel as a tab, inside a full-size grid with one nested container that is
 * handed to LocalTasksTab.getInstance. It is made either through create or restored from a
 * TasksTabSpec, and snapshot writes it back as a spec that holds the panel as its child.
 */
package t3.f.task;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.task.Task;
import mongo.utils.DocsToolPanel;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.async.components.ActiveComponent;
import t3.utils.persistence.ComponentSpec;
import t3.utils.state.StateBag;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Tab wrapping a LocalTasksTab; filter, reload and reset calls all go to that panel.
 */
public class TasksTabView extends ActiveComponent implements DocsToolPanel
{
  private LocalTasksTab content = null;
  private static final String TAB_KEY = "TasksTab";
  
  /**
   * Callers using this path get initialize run after construction; the spec constructor runs
   * applyInitialState instead.
   */
  public static TasksTabView create(Composite container)
  {
    TasksTabView tasksTabView = new TasksTabView(container);
    tasksTabView.initialize();
    return tasksTabView;
  }

  public TasksTabView(Composite container)
  {
    super(container, SWT.NONE);
    buildLayout(this);
  }

  public TasksTabView(TasksTabSpec spec, StateBag stateBag)
  {
    // The StateBag must hold a Composite under "parent" and a TabItemHost under "tabItem"; a value
    // of another type makes the cast throw.
    this((Composite)stateBag.get("parent"));
    ((TabItemHost)stateBag.get("tabItem")).setText("Tasks");
    applyInitialState();
  }
  
  public void buildLayout(Composite parent)
  {
    // align(4, 4) passes the value of SWT.FILL for both directions, so the tab fills its cell.
    parent.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    parent.setLayout(
        GridLayoutBuilder.fillDefaults().margins(0, 0).create());

    Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());
    container.setLayout(
        GridLayoutBuilder.fillDefaults().margins(0, 0).create());
    
    // content is assigned only here, and every delegating method below dereferences it.
    this.content = LocalTasksTab.getInstance(container);
  }

  public void setFilter(Task task)
  {
	  content.selectTask(task);
  }
  
  public void reload()
  {
	  content.refreshTasks();
  }

  public void resetContent()
  {
    content.resetContent();
  }

  @Override
  public void reset()
  {
    resetContent();
  }

  public TasksTabSpec snapshot()
  {
    TasksTabSpec taskSpec = new TasksTabSpec();
    // The panel is added as a child spec before the base state is written into the same spec.
    taskSpec.addChild(content);
    writeBaseState(taskSpec);
    return taskSpec;
  }

  @Override
  public ComponentSpec getState()
  {
    return snapshot();
  }
}
