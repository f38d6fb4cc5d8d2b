/*
 * Shows each unit's target collection passed through PluralText.displayText, whereas the source
 * columns show the raw name. Non-unit elements get empty text. Units excluded from the job are
 * drawn in a faded variant of the table's foreground, and included ones keep the default colour.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import mongo.utils.PluralText;
import t3.utils.gui.ColorCache;

class TargetCollectionColumnLabelProvider extends ColumnLabelProvider {
  
  final DataMaskingTabComposite panel;

  TargetCollectionColumnLabelProvider (DataMaskingTabComposite panel) {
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
      return PluralText.displayText(unit.getTarget().getCollection());
    }
    
    return "";
  }
    
}
