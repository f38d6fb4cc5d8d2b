/*
 * When the user picks a CCombo entry, passes the picked index to the ColumnEditor as the new value
 * for the row item it edits; the index is -1 without a selection.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnComboListener extends SelectionAdapter {
  
  final Object item;
  final CCombo combo;
  final ColumnEditor editor;
  
  ColumnComboListener (ColumnEditor editor, Object item, CCombo combo) {
    this.editor = editor;
    this.item = item;
    this.combo = combo;
  }
  
  @Override
  public void widgetSelected (SelectionEvent e) {
    editor.setValue (item, combo.getSelectionIndex ());
  }
  
}
