/*
 * Gives the Enabled column empty text for every element, leaving that column to the viewer's
 * checkbox.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EnabledColumnLabelProvider extends ColumnLabelProvider {
  
  final DataMaskingTabComposite panel;

  EnabledColumnLabelProvider (DataMaskingTabComposite panel) {
    this.panel = panel;
  }
    
  @Override
  public String getText (Object element) {
    return "";
  }

}
