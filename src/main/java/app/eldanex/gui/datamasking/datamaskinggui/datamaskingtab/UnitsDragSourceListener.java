/*
 * Drag source for the unit table. A drag starts only when units are selected; it keeps them in the
 * panel's draggedUnits until the drag ends and sends placeholder text as the transfer data.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class UnitsDragSourceListener extends DragSourceAdapter {
  
  final DataMaskingTabComposite panel;
  
  UnitsDragSourceListener (DataMaskingTabComposite panel) {
    this.panel = panel;
  }

  @Override
  public void dragStart (DragSourceEvent e) {
    List<DataMaskingUnit> units = panel.tab.getSelectedUnits();
    if (units.isEmpty()) {
      e.doit = false;
      return;
    }

    panel.draggedUnits = units;
  }

  @Override
  public void dragFinished (DragSourceEvent e) {
    // Cleared whether or not the drop succeeded.
    panel.draggedUnits = null;
  }

  public void dragSetData (DragSourceEvent e) {
    if (!TextTransfer.getInstance().isSupportedType(e.dataType)) {
      e.doit = false;
      return;
    }

    // The dragged units travel in draggedUnits; the text is only a placeholder
    e.data = "_";
  }

}
