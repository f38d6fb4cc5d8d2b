/*
 * A combo for choosing the dataset to join, listing the known tables followed by an "other" entry.
 * Picking a listed table reports it through onSelect; picking "other" instead asks the supplier
 * for a table, adds it if new, selects and reports it, while the combo's own selection is vetoed.
 * An empty list gets a blank placeholder, so the combo always has one entry besides "other".
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.sqlnosql.TableRef;
import mongo.utils.Defaults;
import t3.utils.gui.ComboSelector;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

class JoinedTablesPanel extends Composite {
  
  private final ComboSelector choiceList;
  private Consumer onSelect = Defaults.noopConsumer ();
  
  private List selectedDatasets = new ArrayList<> ();
  
  JoinedTablesPanel (Composite parent, List choices, TableRef selected, Supplier supplier) {
    this (parent, supplier);
    // The list is copied before any addition, so the caller's list is never changed.
    selectedDatasets = choices;
    showChoices (choices, selected);
  }
  
  JoinedTablesPanel (Composite parent, Supplier supplier) {
    super (parent, SWT.NONE);
    setLayout (GridLayoutBuilder.create ().build ());
    
    choiceList = new ComboSelector (this, (Function<JoinChoice, String>) JoinChoice::getLabel);
    choiceList.setLayoutData (GridDataBuilder.create ().span (4, GridData.CENTER).grab (true, false).build ());
    // "other" asks the supplier for a dataset instead of selecting itself
    choiceList.setBeforeSelect ((Predicate<JoinChoice>) choice -> {
      if (choice.other) {
        TableRef selected = (TableRef) supplier.get ();
        
        if (selected != null) {
          selectedDatasets = new ArrayList<> (selectedDatasets);
          
          if (!selectedDatasets.contains (selected))
            selectedDatasets.add (selected);
          
          showChoices (selectedDatasets, selected);
          onSelect.accept (selected);
        }
        
        // Vetoing keeps the combo from selecting the other entry itself; normal entries pass
        // through to the selection listener.
        return false;
      } else {
        return true;
      }
    });
    
    // The blank placeholder reports a null table.
    choiceList.addSelectionListener ((Consumer<JoinChoice>) choice -> onSelect.accept (choice.dataset));
    
  }
  
  private void showChoices (List choices, TableRef selected) {
    List realChoices = buildChoices (choices);
    choiceList.setChoices (realChoices, JoinChoice.ofDataset (selected));
  }
  
  private List buildChoices (List list) {
    List choices = new ArrayList<> ();
    
    ((List<TableRef>) list).stream ()
        .map (JoinChoice::ofDataset)
        .forEach (choices::add);
        
    if (choices.isEmpty ())
      choices.add (JoinChoice.empty ());
    
    choices.add (JoinChoice.otherChoice ());
    
    return choices;
  }
  
  /**
   * Only the combo is toggled; the composite itself stays enabled.
   */
  @Override
  public void setEnabled (boolean enabled) {
    choiceList.setEnabled (enabled);
  }
  
  public void selectDataset (TableRef dataset) {
    // Found by value, since JoinChoice equality compares the flag and the table.
    choiceList.select (JoinChoice.ofDataset (dataset));
  }
  
  public void setOnSelect (Consumer onSelect) {
    this.onSelect = onSelect;
  }
  
}
