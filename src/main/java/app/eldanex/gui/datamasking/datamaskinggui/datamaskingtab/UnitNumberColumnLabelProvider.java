/*
 * Numbers each unit by its position in the job's unit list, starting at 1, and fades excluded
 * units like the other columns.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorCache;

class UnitNumberColumnLabelProvider extends ColumnLabelProvider {
  
  final DataMaskingTabComposite panel;

  UnitNumberColumnLabelProvider (DataMaskingTabComposite panel) {
    this.panel = panel;
  }

  @Override
  public Color getForeground (Object element) {
    if (element instanceof DataMaskingUnit) {
      DataMaskingUnit unit = (DataMaskingUnit) element;
      if (unit.isIncludedInJob()) {
        return null;
      }

      Color color = panel.tab.unitTable.getTable().getForeground();
      return ColorCache.fade(color, 100);
    }

    return null;
  }

  @Override
  public String getText (Object element) {
    if (element instanceof DataMaskingUnit) {
      DataMaskingUnit unit = (DataMaskingUnit) element;
      // indexOf scans the list for each row and returns -1 for a unit not in it, so the third unit
      // shows 3 and a missing one shows 0.
      int number = panel.tab.job.getUnits().indexOf(unit) + 1;
      return Integer.toString(number);
    }
    return "";
  }

}
