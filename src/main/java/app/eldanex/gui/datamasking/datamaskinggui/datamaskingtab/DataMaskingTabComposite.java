/*
 * Builds the data masking tab's panel and wires it to the DataMaskingTab that owns the job. The
 * constructor stores the connection views, the export providers and the unit table in that tab's
 * fields, so the tab and the helper classes reach them through it. From top to bottom it stacks a
 * row of source and target connection pickers, a separator, a heading row and the unit table. The
 * table is a checkbox viewer whose input is the job's unit list, and checks, double clicks,
 * selection, drag and drop and the context menu all call back into the tab.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ApplicableChangeType;
import app.eldanex.gui.DragAndDropComposite;
import app.utils.connman.Connection;
import t3.utils.persistence.StateDescriptor;
import t3.utils.settings.AppSettings;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.async.components.ActiveComponent;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseBoundNode;

/**
 * Root panel of the data masking tab, which contains the connection selectors and the table of data masking units.
 */
public final class DataMaskingTabComposite extends ActiveComponent {
  
  /**
   * Reference to the Data masking tab.
   */
  final DataMaskingTab tab;

  /**
   * Holds the units picked up at drag start by UnitsDragSourceListener and is reset to null when
   * the drag finishes; it is null while no drag is under way.
   */
  List draggedUnits;
  
  /**
   * Constructor.
   * 
   * @param parent parent composite
   * @param tab the related data masking tab
   */
  public DataMaskingTabComposite (DataMaskingTab tab, Composite parent) {
    super(parent, SWT.NULL);
    this.tab = tab;
    this.setLayout(GridLayoutBuilder.create().build());
    
    // Connection row:
    
    Composite connectionRow = new Composite(this, SWT.NULL);
    // Two columns put the source and target pickers side by side, and both grab spare width.
    connectionRow.setLayout(
        GridLayoutBuilder.create().columns(2).margins(5, 0).build());
    connectionRow.setLayoutData(
        GridDataBuilder.create().grab(true, false).align(GridData.FILL, GridData.FILL).build());
    
    Composite sourceComposite = new Composite(connectionRow, SWT.NULL);
    // Two columns: the caption label, then the drag and drop picker.
    sourceComposite.setLayout(
        GridLayoutBuilder.create().columns(2).margins(0, 0).build());
    sourceComposite.setLayoutData(
        GridDataBuilder.create().grab(true, false).align(GridData.FILL, GridData.FILL).build());
     
    new Label(sourceComposite, SWT.NULL).setText("Source Connection: ");
    
    // Created before the picker so it can be handed over in setContentPiece below.
    tab.overviewExport = new SourceConnectionProvider(this, tab);
    // The three callbacks give the picker its text (the connection's configured name, or a prompt
    // when none is set), the action that chooses a connection, and the handler for dropped tree
    // items.
    tab.sourceView = new DragAndDropComposite(sourceComposite, ApplicableChangeType.CHANGE_SOURCE, () -> {
      Connection conn = tab.getSourceConnection();
      if (conn != null) {
        return conn.getConfig().getName();
      }
      
      return "Select source connection";
    }, () -> {
      // A null choice leaves the current source connection unchanged.
      Connection conn = AppWindow.getInstance().getApp().chooseConnection(false);
      if (conn != null) {
        tab.setSourceConnection(conn);
      }
    }, (List contexts) -> {
      // A drop counts only when exactly one item is dropped and it is a database-bound node; a multi-item
      // drop or any other node type is ignored.
      if (contexts.size() == 1) {
        DataContext context = (DataContext) contexts.get(0);
        if (context instanceof DatabaseBoundNode) {
          Connection conn = context.getConnection();
          tab.setSourceConnection(conn);
        }
      }
    });
    
    tab.sourceView.setContentPiece(tab.overviewExport);
        
    Composite targetComposite = new Composite(connectionRow, SWT.NULL);
    targetComposite.setLayout(
        GridLayoutBuilder.create().columns(2).margins(0, 0).build());
    targetComposite.setLayoutData(
        GridDataBuilder.create().grab(true, false).align(GridData.FILL, GridData.FILL).build());
    
    new Label(targetComposite, SWT.NULL).setText("Target Connection: ");
    
    tab.targetExport = new TargetConnectionProvider(this, tab);
    // Mirrors the source picker, but it reads and writes the target connection and reports
    // CHANGE_TARGET.
    tab.targetView = new DragAndDropComposite(targetComposite, ApplicableChangeType.CHANGE_TARGET, () -> {
      Connection conn = tab.getTargetConnection();
      if (conn != null) {
        return conn.getConfig().getName();
      }
      
      return "Select target connection";
    }, () -> {
      Connection conn = AppWindow.getInstance().getApp().chooseConnection(false);
      if (conn != null) {
        tab.setTargetConnection(conn);
      }
    }, (List contexts) -> {
      // Same drop rule as the source picker: only a single database-bound node sets the
      // connection.
      if (contexts.size() == 1) {
        DataContext context = (DataContext) contexts.get(0);
        if (context instanceof DatabaseBoundNode) {
          Connection conn = context.getConnection();
          tab.setTargetConnection(conn);
        }
      }
    });
    tab.targetView.setContentPiece(tab.targetExport);
    
    Label sep = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
    sep.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).build());
    
    // Label row
    
    Composite labelRow = new Composite(this, SWT.NULL);
    labelRow.setLayout(
        GridLayoutBuilder.create().margins(5, 0).build());
    labelRow.setLayoutData(
        GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).build());
    Label dataMaskingUnitsLabel = new Label(labelRow, SWT.NULL);
    dataMaskingUnitsLabel.setText("Data Masking Units");
    dataMaskingUnitsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    Label instructionLabel = new Label(labelRow, SWT.NULL);
    instructionLabel.setText("Add or edit units from the toolbar, or drag and drop collections from the connection tree");
    

    // Data masking units panel
    
    Composite masterComposite = new Composite(this, SWT.NULL);
    // A zero size hint with grab on both axes makes this composite take the leftover space instead
    // of sizing itself to the table's full contents.
    masterComposite.setLayoutData(
        GridDataBuilder.create().hint(0, 0).grab(true, true).build());
    // This grid layout is replaced by the TableColumnLayout that setupTable sets.
    masterComposite.setLayout(
        GridLayoutBuilder.create().margins(0, 0).build());
    // Must run before the listener below, because this call is what assigns tab.unitTable.
    setupTable(masterComposite);
    
    tab.unitTable.addSelectionChangedListener(event -> {
      List<DataMaskingUnit> units = tab.getSelectedUnits();
      // Edit and remove are enabled only while at least one unit is selected, so tab.editItem and
      // tab.removeItem must exist by the first selection change.
      boolean enabled = !units.isEmpty();
      
      tab.editItem.setEnabled(enabled);
      tab.removeItem.setEnabled(enabled);
    });
    
    // The tutorial opens by itself only until AppSettings records that it was shown.
    if (! AppSettings.getInstance().wasTutorialShown()) {
      tab.showTutorial();
    }
  }

  /**
   * Creates the viewer and stores it in tab.unitTable, then adds the columns, sizing, content,
   * input, drag and drop and the context menu. For the column layout to work, the table must be
   * the only child of parent.
   */
  private void setupTable (Composite parent) {
    Table table = (Table) WidgetFactory.CHECK_TABLE.createWidget(parent);
    tab.unitTable = new CheckboxTableViewer(table);
    // Check marks follow each unit's included-in-job flag, and the listener below writes user
    // changes back to that flag.
    tab.unitTable.setCheckStateProvider(new UnitCheckStateProvider(this));
    tab.unitTable.addCheckStateListener((CheckStateChangedEvent e) -> {
      Object element = e.getElement();
      if (element instanceof DataMaskingUnit) {
        DataMaskingUnit unit = (DataMaskingUnit) element;
        unit.setIncludedInJob(e.getChecked());
        // Refreshing re-runs the label providers, so the row turns faded or normal to match the
        // new flag; onJobChanged then reports the change to the tab.
        tab.unitTable.refresh();  
        tab.onJobChanged();
      }
    });
    
    // Columns are created in display order. The first one carries the viewer's checkbox, which is
    // why its label provider shows no text.
    TableColumn enableCol = new TableColumn(table, SWT.NULL);
    enableCol.setText("Enabled");
    TableViewerColumn enableViewerColumn = new TableViewerColumn(tab.unitTable, enableCol);
    enableViewerColumn.setLabelProvider(new EnabledColumnLabelProvider(this)); 
    
    TableColumn numberCol = new TableColumn(table, SWT.NULL);
    numberCol.setText("Unit #");
    TableViewerColumn numberViewerColumn = new TableViewerColumn(tab.unitTable, numberCol);
    numberViewerColumn.setLabelProvider(new UnitNumberColumnLabelProvider(this)); 
    
    TableColumn fromDatabaseCol = new TableColumn(table, SWT.NULL);
    fromDatabaseCol.setText("Source database");
    TableViewerColumn namespaceFromViewerColumn = new TableViewerColumn(tab.unitTable, fromDatabaseCol);
    namespaceFromViewerColumn.setLabelProvider(new SourceDatabaseColumnLabelProvider(this)); 
    
    TableColumn fromCollectionCol = new TableColumn(table, SWT.NULL);
    fromCollectionCol.setText("Source collection");
    TableViewerColumn namespaceToViewerColumn = new TableViewerColumn(tab.unitTable, fromCollectionCol);
    namespaceToViewerColumn.setLabelProvider(new SourceCollectionColumnLabelProvider(this));
    
    TableColumn toDatabaseCol = new TableColumn(table, SWT.NULL);
    toDatabaseCol.setText("Target database");
    TableViewerColumn terminalViewerColumn = new TableViewerColumn(tab.unitTable, toDatabaseCol);
    terminalViewerColumn.setLabelProvider(new TargetDatabaseColumnLabelProvider(this));

    TableColumn toCollectionCol = new TableColumn(table, SWT.NULL);
    toCollectionCol.setText("Target collection");
    TableViewerColumn targetCollectionColumn = new TableViewerColumn(tab.unitTable, toCollectionCol);
    targetCollectionColumn.setLabelProvider(new TargetCollectionColumnLabelProvider(this));
    
    TableColumn summaryCol = new TableColumn(table, SWT.NULL);
    summaryCol.setText("Configuration Summary");
    TableViewerColumn summaryColumn = new TableViewerColumn(tab.unitTable, summaryCol);
    summaryColumn.setLabelProvider(new SummaryColumnLabelProvider(this));
    
    // The weights share the width: 3+3+7*5 = 41, so Enabled and Unit # get 3/41 (about 7%) each,
    // and every other column gets 7/41 (about 17%).
    TableColumnLayout columnLayout = new TableColumnLayout();
    columnLayout.setColumnData(enableCol, new ColumnWeightData(3));
    columnLayout.setColumnData(numberCol, new ColumnWeightData(3));
    columnLayout.setColumnData(fromDatabaseCol, new ColumnWeightData(7));
    columnLayout.setColumnData(fromCollectionCol, new ColumnWeightData(7));
    columnLayout.setColumnData(toDatabaseCol, new ColumnWeightData(7));
    columnLayout.setColumnData(toCollectionCol, new ColumnWeightData(7));
    columnLayout.setColumnData(summaryCol, new ColumnWeightData(7));
    
    // The column layout goes on the table's parent and replaces the grid layout set earlier.
    parent.setLayout(columnLayout);
    
    tab.unitTable.getTable().setHeaderVisible(true);
    tab.unitTable.getTable().setLinesVisible(false);

    tab.unitTable.addDoubleClickListener((DoubleClickEvent e) -> {
      tab.editSelectedUnits();
    });

    // The input must be a List. Each refresh turns it into an array again, so changes to the job's
    // list appear after a refresh.
    tab.unitTable.setContentProvider((IStructuredContentProvider) (Object input) -> {
      List list = (List) input;
      return list.toArray();
    });
    
    // The viewer shows the job's own unit list, and the content provider must be set before this
    // call.
    tab.unitTable.setInput(tab.job.getUnits());
    
    addDragAndDrop();
    
    createContextMenu();
  }

  private void createContextMenu () {
    Table table = tab.unitTable.getTable();
    Menu menu = new Menu(table);
    // The menu starts empty; UnitsMenuListener fills it each time it opens.
    table.setMenu(menu);
    
    UnitsMenuListener listener = new UnitsMenuListener(this, menu);
    menu.addMenuListener(listener);
  }
  
  
  private void addDragAndDrop () {
    Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
    // Drag and drop both use the move operation with text transfer on this same table. The text is
    // only a placeholder; the units travel through draggedUnits.
    tab.unitTable.addDragSupport(DND.DROP_MOVE, types, new UnitsDragSourceListener(this));
    tab.unitTable.addDropSupport(DND.DROP_MOVE, types, new UnitsDropListener(this, tab.unitTable));
  }
  
  @Override
  public StateDescriptor getState () {
    // Wraps this panel in a descriptor whose type name matches DataMaskingTabDescriptor.
    return new DataMaskingTabTypeInfo(this);
  }

}
