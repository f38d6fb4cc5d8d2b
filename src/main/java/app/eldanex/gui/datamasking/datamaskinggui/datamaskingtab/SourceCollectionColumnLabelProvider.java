/*
 * Shows each unit's source collection name in its column and gives non-unit elements empty text.
 * Units excluded from the job are drawn in a faded variant of the table's foreground colour;
 * included ones return null, so the table's own colour applies.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorCache;

class SourceCollectionColumnLabelProvider extends ColumnLabelProvider {
  
  final DataMaskingTabComposite panel;

  SourceCollectionColumnLabelProvider (DataMaskingTabComposite panel) {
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
      return unit.getSource().getCollection();
    }
    
    return "";
  }
    
}
