/*
 * On selection, removes the one settings entry given at construction from the shared AppSettings
 * instance, then saves so the removal is written out.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;
import t3.utils.settings.SettingsEntry;

class TaskClearListener extends SelectionAdapter
{
  private SettingsEntry task;

  
  TaskClearListener( SettingsEntry task )
  {
    this.task = task;
  }
  
  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    AppSettings.getInstance().remove( task );
    AppSettings.getInstance().save();
  }

  
}
