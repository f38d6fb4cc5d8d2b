/*
 * Keeps a SearchPanel's masking-method combo in step with its field-type combo. On each field-type
 * selection it rebuilds the panel's shared maskingMethodNames list and reloads the combo from that
 * list. It reads and writes the panel's package-private fields directly.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.masking.MaskingCatalog;

class FieldTypeSelectionListener extends SelectionAdapter {

  final SearchPanel panel;

  FieldTypeSelectionListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected ( SelectionEvent e ) {
    // Index 0 is the leading "All" entry, so every MaskingMode value is offered.
    if ( panel.fieldTypeCombo.getSelectionIndex() == 0 ) {

      panel.maskingMethodNames.clear();
      panel.maskingMethodNames.add ( "All" );
      panel.maskingMethodNames.addAll (
         EnumSet.allOf ( MaskingMode.class )
            .stream()
            .map ( MaskingMode::getDescription )
            .collect ( Collectors.toList() )
      );

      panel.maskingMethodCombo.removeAll();
      panel.maskingMethodCombo.setItems ( ( String[] ) panel.maskingMethodNames.toArray ( String[]::new ) );
    } else {

      panel.maskingMethodNames.clear();
      panel.maskingMethodNames.add ( "All" );
      // Field-type combo entries are offset by one for the leading "All", so selection index 3
      // reads getFieldTypes().get(2).
      panel.maskingMethodNames.addAll (
         StageTabView.getMaskingModesFor (
            MaskingCatalog
               .getFieldTypes()
               .get ( panel.fieldTypeCombo.getSelectionIndex() - 1 )
         )
         .stream()
         .map ( MaskingMode::getDescription )
         .collect ( Collectors.toUnmodifiableList() )
      );

      panel.maskingMethodCombo.removeAll();
      panel.maskingMethodCombo.setItems ( ( String[] ) panel.maskingMethodNames.toArray ( String[]::new ) );
    }

    // After the item list changes, the method filter returns to "All".
    panel.maskingMethodCombo.select ( 0 );
  }
}
