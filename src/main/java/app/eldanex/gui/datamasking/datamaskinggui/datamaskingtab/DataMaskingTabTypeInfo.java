/*
 * State descriptor returned by the panel's getState; it holds that panel and reports the same type
 * name as DataMaskingTabDescriptor.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.utils.persistence.StateDescriptor;

class DataMaskingTabTypeInfo extends StateDescriptor {

  final DataMaskingTabComposite panel;

  DataMaskingTabTypeInfo (DataMaskingTabComposite panel) {
    this.panel = panel;
  }

  @Override
  public String getType () {
    return "DataMaskingTab";
  }

}
