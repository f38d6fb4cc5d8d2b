/*
 * Tells the checkbox viewer to check a row exactly when its unit is included in the job. Non-unit
 * elements are unchecked, and no row is ever grayed.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ICheckStateProvider;

class UnitCheckStateProvider implements ICheckStateProvider {
  
  final DataMaskingTabComposite panel;
  
  UnitCheckStateProvider (DataMaskingTabComposite panel) {
    this.panel = panel;
  }

  @Override
  public boolean isChecked (Object element) {
    if (element instanceof DataMaskingUnit) {
      DataMaskingUnit unit = (DataMaskingUnit) element;
      return unit.isIncludedInJob();
    }
    
    return false;
  }

  @Override
  public boolean isGrayed (Object element) {
    return false;
  }

}
