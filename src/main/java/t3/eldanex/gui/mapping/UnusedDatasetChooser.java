/*
 * Shows the unused join definitions in a three-column table and lets the user pick one. Selecting
 * a row copies its dataset name into the nested object panel below the separator and passes the
 * definition to onSelect. The constructor selects the first row and reports it the same way, so
 * the caller has a choice before any click.
 */
package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.dataset.JoinDefinition;
import t3.utils.docsview.FocusableTableViewer;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

public class UnusedDatasetChooser extends Composite {
  
  private final NestedObjectComposite joinPanel;

  public UnusedDatasetChooser (Composite parent, List unmapped, Consumer onSelect) {
    super (parent, SWT.NONE);

    setLayout (GridLayoutBuilder.create ().margins (10, 10).spacing (10, 15).margins (0, 0, 5, 15).build ());

    Composite mainArea = new Composite (this, SWT.NONE);

    // Height hint of 220 pixels, with -1 leaving the width to its default.
    mainArea.setLayoutData (GridDataBuilder.create ().grab (true, true).hint (-1, 220).build ());
    mainArea.setLayout (GridLayoutBuilder.create ().build ());

    new Label (mainArea, SWT.NONE).setText ("Select one of the following unused datasets:");

    Table table = (Table) WidgetFactory.FULL_TABLE.createWidget (mainArea);
    table.setLayoutData (GridDataBuilder.create ().grab (true, true).build ());
    
    TableColumn column = new TableColumn (table, SWT.NONE);
    column.setText ("Table/Query");
    column.setWidth (120);

    TableColumn column2 = new TableColumn (table, SWT.NONE);
    column2.setText ("Alias");
    column2.setWidth (100);
    
    TableColumn column3 = new TableColumn (table, SWT.NONE);
    column3.setText ("Joined on");
    column3.setWidth (220);

    // Columns are created on the table first and then wrapped in viewer columns to attach the
    // label providers.
    TableViewer tv = new FocusableTableViewer (table);
    TableViewerColumn tvc = new TableViewerColumn (tv, column);
    TableViewerColumn tvc2 = new TableViewerColumn (tv, column2);
    TableViewerColumn tvc3 = new TableViewerColumn (tv, column3);
    
    tvc.setLabelProvider (new SourceLabelProvider (this));
    tvc2.setLabelProvider (new NameLabelProvider (this));
    tvc3.setLabelProvider (new JoinConditionLabelProvider (this));
    
    new Label (this, SWT.HORIZONTAL | SWT.SEPARATOR)
        .setLayoutData (GridDataBuilder.create ().grab (true, false).build ());

    joinPanel = new NestedObjectComposite (this, SWT.NONE);

    tv.setContentProvider (new ArrayContentProvider ());
    tv.addSelectionChangedListener (event -> {
      Object first = tv.getStructuredSelection ().getFirstElement ();
      if (first instanceof JoinDefinition) {
        joinPanel.setNestedObjectName (((JoinDefinition) first).getDataset ().getName ());
        onSelect.accept ((JoinDefinition) first);
      }
    });
    // toArray gives the viewer its own array, so later changes to the list are not shown.
    tv.setInput (unmapped.toArray ());
    tv.refresh ();
    
    // preselect the first dataset
    table.setSelection (0);
    // Selecting on the table directly sends no selection event, so the listener's work is repeated
    // here; with an empty list nothing is selected and onSelect is not called.
    Object first = tv.getStructuredSelection ().getFirstElement ();
    if (first instanceof JoinDefinition) {
      joinPanel.setNestedObjectName (((JoinDefinition) first).getDataset ().getName ());
      onSelect.accept ((JoinDefinition) first);
    }
  }
  
  /**
   * Lets the caller reach the nested object panel that shows the chosen dataset's name.
   */
  public NestedObjectComposite getJoinPanel () {
    return joinPanel;
  }
  
  
}
