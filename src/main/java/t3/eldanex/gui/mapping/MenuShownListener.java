/*
 * Fills the join edit panel's context menu on each showing, by calling its fillMenu with the menu
 * being shown.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
  
  final Menu menu;
  final JoinEditPanel panel;
  
  MenuShownListener (JoinEditPanel panel, Menu menu) {
    this.panel = panel;
    this.menu = menu;
  }
  
  @Override
  public void menuShown (MenuEvent e) {
    panel.fillMenu (menu);
  }
  
}
