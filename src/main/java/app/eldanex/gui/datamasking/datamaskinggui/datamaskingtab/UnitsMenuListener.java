/*
 * Rebuilds the unit table's context menu each time it opens, from the current selection and source
 * connection. Items fall into sections for add, edit and remove, enable and disable, and run
 * selected, and each calls back into the tab. Enable and disable set the included flag on each
 * selected unit, refresh the table and report the change.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.MenuBuilder;
import app.eldanex.gui.MenuPopulator;
import mongo.utils.PluralText;
import t3.utils.swt.AsyncUtils;

class UnitsMenuListener extends MenuAdapter {
  
  final DataMaskingTabComposite panel;
  final Menu menu;
  
  UnitsMenuListener (DataMaskingTabComposite panel, Menu menu) {
    this.panel = panel;
    this.menu = menu;
  }
  
  @Override
  public void menuShown (MenuEvent e) {
    // A disposed menu is left alone.
    if (AsyncUtils.isDisposed(menu)) {
      return;
    }
    
    // Items from the previous opening are removed first so they do not pile up.
    MenuPopulator.clearMenu(menu);
    
    List<DataMaskingUnit> list = panel.tab.getSelectedUnits();
    int selectionCount = list.size();
    
    MenuBuilder builder = new MenuBuilder();
    
    boolean connected = panel.tab.getSourceConnection() != null;
    
    // Always shown, but enabled only when a source connection is set.
    builder.addItemWithState("&Add data masking units", connected, () -> {
      panel.tab.addUnitsFromSource();
    });
    
    builder.startNewSection();
    
    if (!list.isEmpty()) {
      builder.addEnabledItem("Edit selected " + PluralText.pluralize("unit", selectionCount), () -> {
        panel.tab.editSelectedUnits();
      });
      builder.addEnabledItem("&Remove data masking " + PluralText.pluralize("unit", selectionCount), () -> {
        panel.tab.removeSelectedUnits();
      });
    }
    
    builder.startNewSection();
    
    // Enable appears if some selected unit is excluded, and Disable if some is included, so a
    // mixed selection shows both. With nothing selected, allMatch is true and anyMatch is false,
    // so neither appears.
    if (!list.stream().allMatch(root -> root.isIncludedInJob())) {
      builder.addEnabledItem("&Enable " + PluralText.pluralize("unit", selectionCount), () -> {
        // As with the checkbox listener, the table is redrawn and the change reported.
        list.forEach(unit -> unit.setIncludedInJob(true));
        panel.tab.unitTable.refresh();
        panel.tab.onJobChanged();
      });
    }
    
    if (list.stream().anyMatch(root -> root.isIncludedInJob())) {
      builder.addEnabledItem("&Disable " + PluralText.pluralize("unit", selectionCount), () -> {
        // Acts on the selection captured when the menu opened.
        list.forEach(unit -> unit.setIncludedInJob(false));
        panel.tab.unitTable.refresh();
        panel.tab.onJobChanged();
      });
    }
    
    builder.startNewSection();
    if (selectionCount > 0) {
      builder.addEnabledItem("Run selected " + PluralText.pluralize("unit", selectionCount), () -> {
        panel.tab.runSelectedUnits();
      });
    }
    
    MenuPopulator.populateMenu(menu, builder);
  }

}
