/*
 * Fills the configuration summary column with the number of masked fields in a unit's mapping,
 * then the word field in the form PluralText picks for that count, then "masked". Units without a
 * mapping and non-unit elements show empty text, and excluded units get a faded foreground as in
 * the other columns.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import mongo.utils.PluralText;
import t3.utils.gui.ColorCache;

class SummaryColumnLabelProvider extends ColumnLabelProvider {
  
  final DataMaskingTabComposite panel;

  SummaryColumnLabelProvider (DataMaskingTabComposite panel) {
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
      
      FieldNode mapping = unit.getMapping();
      if (mapping == null) {
        return "";
      }
      
      int count = mapping.getMaskedFieldCount();
      return count + " " + PluralText.pluralize("field", count) + " masked";
    }
    
    return "";
  }
    
}
