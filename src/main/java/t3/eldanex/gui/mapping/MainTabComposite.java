/*
 * Builds the main tab of the SQL migration view: a source-connection row, a target-connection
 * selector, a toolbar for adding, mapping and removing import units, and a checkbox table of the
 * job's units with editable columns. Widgets are stored in fields of the owning migration tab,
 * which the listeners created here use later, so the owner and its job must exist before
 * construction. Check, edit and selection events write to the units or the job and then refresh
 * the table and the owner's title. Drag and drop support is attached last.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.csvimport.ConnectionSelector;
import t3.utils.export.sql.SqlConnectionPanel;
import t3.utils.gui.EditorActivation;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.settings.AppSettings;
import t3.utils.state.TabState;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.widgets.tab.TabComposite;

public final class MainTabComposite extends TabComposite
{
    List units;
    private static final String TAB_NAME = "MainTab";
    /**
     * Migration tab that holds the job, the connections and the widgets that this composite
     * creates.
     */
    final MigrationFromSqlTab owner;

    public MainTabComposite(final MigrationFromSqlTab _owner, final Composite _parent, final int _style)
    {
        super(_parent, _style);
        owner = _owner;
        setLayout(GridLayoutBuilder.fillDefaults().create());

        // The source row grabs only horizontal space; the table container created later grabs both
        // ways and takes the remaining height.
        Composite sourceRow = new Composite(this, SWT.NONE);
        sourceRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        sourceRow.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 5, 0).create());

        // contentArea is created before the label and the panel below, which use it as their
        // parent.
        owner.contentArea = new Composite(sourceRow, SWT.NONE);
        owner.contentArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Two columns put each label beside its control, while the connection container spans
        // both.
        owner.contentArea.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).numColumns(2).create());

        Label label1 = new Label(owner.contentArea, SWT.NONE);
        label1.setText("Source SQL connection:");
        label1.setLayoutData(GridDataBuilder.fillDefaults().align(1, SWT.CENTER).create());

        // The panel fills the second column; its listener receives both this composite and the
        // owner.
        owner.exportPanel = new SqlConnectionPanel(owner.contentArea, new SourceConnectionListener(this, owner));
        owner.exportPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, SWT.CENTER).create());
        owner.exportPanel.loadConnections();
        
        Composite connectionContainer = new Composite(owner.contentArea, SWT.NONE);
        connectionContainer.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        connectionContainer.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, true).align(4, 4).create());
        
        owner.connectionService = ConnectionSelector.create(connectionContainer, "Target MongoDB connection", true);
        // Keeps the job's stored target id in step with the selector: a null selection clears the
        // id, and in either case the owner's target connection and title are updated.
        owner.connectionService.onSelectionChanged(connection -> {
            if(connection == null)
            {
                owner.job.setTargetConnectionId(null);
            }
            else
            {
                owner.job.setTargetConnectionId(connection.getId());
            }
            owner.setTargetConnection(connection);
            owner.refreshTitle();
        });
        // The stored target is selected again when it is open; else the connection shown becomes the job's.
        if (owner.job.getTargetConnectionId()!= null) {
            owner.connectionService.select(owner.job.getTargetConnectionId());
        }
        if(owner.getTargetConnection() == null) {
            owner.connectionService.setSelection(owner.connectionService.getSelectedConnection());
        }
        
        Composite toolContainer = new Composite(this, SWT.NONE);
        toolContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        toolContainer.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
        ToolBar toolBar = (ToolBar)WidgetFactory.TOOLBAR.createWidget(toolContainer);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

        // Each add item below starts enabled only if the owner already has a source connection
        // when this tab is built.
        owner.addUnitItem = new ToolItem(toolBar, SWT.PUSH);
        owner.addUnitItem.setImage(IconPaths.getImage(IconNames.Add));
        owner.addUnitItem.setText("Add from source table");
        owner.addUnitItem.setToolTipText("Add from source table");
        owner.addUnitItem.addSelectionListener(new AddFromTableListener(this, owner));
        owner.addUnitItem.setEnabled(owner.sourceConnection != null);

        owner.editUnitItem = new ToolItem(toolBar, SWT.PUSH);
        owner.editUnitItem.setImage(IconPaths.getImage(IconNames.Add));
        owner.editUnitItem.setText("Add from custom SQL query");
        owner.editUnitItem.setToolTipText("Add from custom SQL query");
        owner.editUnitItem.addSelectionListener(new AddFromQueryListener(this, owner));
        owner.editUnitItem.setEnabled(owner.sourceConnection != null);

        owner.removeUnitItem = new ToolItem(toolBar, SWT.PUSH);
        owner.removeUnitItem.setImage(IconPaths.getImage(IconNames.Add));
        owner.removeUnitItem.setText("Add from Hackolade file");
        owner.removeUnitItem.setToolTipText("Add from Hackolade file");
        owner.removeUnitItem.addSelectionListener(new AddFromHackoladeListener(this, owner));
        owner.removeUnitItem.setEnabled(owner.sourceConnection != null);

        new ToolItem(toolBar, SWT.SEPARATOR);

        ToolItem mappingsItem = new ToolItem(toolBar, SWT.PUSH);
        mappingsItem.setImage(IconPaths.getImage(IconNames.Edit));
        mappingsItem.setText("Mappings");
        mappingsItem.setToolTipText("Edit relationship mappings");
        mappingsItem.addSelectionListener(new EditMappingsListener(this, owner));
        // Mappings and Remove start disabled; the selection listener further down enables them
        // once any unit is selected.
        mappingsItem.setEnabled(false);

        ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconPaths.getImage(IconNames.Delete));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove import unit(s)");
        removeItem.addSelectionListener(new RemoveUnitsListener(this, owner));
        removeItem.setEnabled(false);

        Composite tableContainer = new Composite(this, SWT.NONE);
        tableContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        Table table = (Table)WidgetFactory.CHECK_TABLE.createWidget(tableContainer);
        owner.unitsTable = new CheckboxTableViewer(table);
        // The check states shown come from UnitCheckStateProvider; toggles reach the unit through
        // the listener below.
        owner.unitsTable.setCheckStateProvider(new UnitCheckStateProvider(this, owner));
        // A toggle sets the unit's selected flag, then refreshes the table so the provider shows
        // the stored state, and finally updates the owner's title.
        owner.unitsTable.addCheckStateListener(event ->
                {
                    final t3.utils.dataset.ImportUnit unit = (t3.utils.dataset.ImportUnit) event.getElement();
                    unit.setSelected(event.getChecked());
                    owner.unitsTable.refresh();
                    owner.refreshTitle();
                });

        // There are four columns: source, target database, target collection and insertion mode,
        // each with its own label provider and, further down, its own editing support.
        TableColumn sourceColumn = new TableColumn(table, SWT.NONE);
        sourceColumn.setText("Source table / query");
        TableViewerColumn sourceColumnViewer = new TableViewerColumn(owner.unitsTable, sourceColumn);
        sourceColumnViewer.setLabelProvider(new UnitSourceLabelProvider(this, owner));

        TableColumn dbColumn = new TableColumn(table, SWT.NONE);
        dbColumn.setText("Target database");
        TableViewerColumn dbColumnViewer = new TableViewerColumn(owner.unitsTable, dbColumn);
        dbColumnViewer.setLabelProvider(new TargetDatabaseLabelProvider(this, owner));

        TableColumn collectionColumn = new TableColumn(table, SWT.NONE);
        collectionColumn.setText("Target collection");
        TableViewerColumn collectionColumnViewer = new TableViewerColumn(owner.unitsTable, collectionColumn);
        collectionColumnViewer.setLabelProvider(new TargetCollectionLabelProvider(this, owner));

        TableColumn insertionModeColumn = new TableColumn(table, SWT.NONE);
        insertionModeColumn.setText("Insertion mode");
        TableViewerColumn insertionModeColumnViewer = new TableViewerColumn(owner.unitsTable, insertionModeColumn);
        insertionModeColumnViewer.setLabelProvider(new InsertionModeLabelProvider(this, owner));

        // Equal weights of 1 give each of the four columns a quarter of the table width,
        // recomputed when the container resizes.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(sourceColumn, new ColumnWeightData(1));
        layout.setColumnData(dbColumn, new ColumnWeightData(1));
        layout.setColumnData(collectionColumn, new ColumnWeightData(1));
        layout.setColumnData(insertionModeColumn, new ColumnWeightData(1));
        tableContainer.setLayout(layout);

        // The source column opens the selected units instead of editing text, while the database
        // and collection columns validate names before storing them.
        sourceColumnViewer.setEditingSupport(new SourceEditingSupport(this, owner.unitsTable, owner));
        dbColumnViewer.setEditingSupport(new TargetDatabaseEditingSupport(this, owner.unitsTable, owner));
        collectionColumnViewer.setEditingSupport(new TargetCollectionEditingSupport(this, owner.unitsTable, owner));
        insertionModeColumnViewer.setEditingSupport(new InsertionModeEditingSupport(this, owner.unitsTable, owner));

        // Editors open as EditorActivation decides, and Tab moves from cell to cell in the
        // vertical direction.
        TableViewerEditor.create(owner.unitsTable, new EditorActivation(owner.unitsTable), ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        owner.unitsTable.getTable().setHeaderVisible(true);
        owner.unitsTable.getTable().setLinesVisible(false);

        // Lets the column label providers supply tooltips for the rows.
        ColumnViewerToolTipSupport.enableFor(owner.unitsTable);
        // The input must be a List, and its elements become the rows in list order.
        owner.unitsTable.setContentProvider((IStructuredContentProvider) inputElement -> ((List)inputElement).toArray());
        owner.unitsTable.setInput(owner.job.getUnits());

        Table rightClickTable = owner.unitsTable.getTable();
        // The menu is created empty and handed to UnitsMenuListener, which is notified each time
        // the menu is shown or hidden.
        Menu contextMenu = new Menu(rightClickTable);
        rightClickTable.setMenu(contextMenu);
        contextMenu.addMenuListener(new UnitsMenuListener(this, owner, contextMenu));

        // Both buttons follow the owner's selected units: they are enabled while
        // getSelectedUnits() is not empty and disabled again once the selection is cleared.
        owner.unitsTable.addSelectionChangedListener(event ->
        {
            mappingsItem.setEnabled(!owner.getSelectedUnits().isEmpty());
            removeItem.setEnabled(!owner.getSelectedUnits().isEmpty());
        });

        // The general remove-item shortcut, bound to the table control, runs the owner's
        // deleteSelectedUnits.
        t3.utils.help.ShortcutRegistry registry = new t3.utils.help.ShortcutRegistry();
        registry.bindShortcut(t3.utils.help.UiAction.GENERAL_REMOVE_ITEM).execute(() -> owner.deleteSelectedUnits());
        t3.utils.help.ActionBinder.attach(owner.unitsTable.getTable(), registry);

        // The tutorial opens on first use, while the tutorial-seen setting is still false.
        if ((!AppSettings.getInstance().isTutorialSeen()))
        {
            owner.showTutorial();
        }
        // Drag and drop is added last, after the table and its input exist.
        addDragAndDrop();
    }

    /**
     * Both the drag source and the drop target use text transfer and allow only move, so copying
     * is not offered.
     */
    private void addDragAndDrop()
    {
        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};

        owner.unitsTable.addDragSupport(DND.DROP_MOVE, types, new UnitsDragListener(this));
        owner.unitsTable.addDropSupport(DND.DROP_MOVE, types, new UnitsDropAdapter(this, owner.unitsTable));
    }

    @Override
    public final TabState saveState()
    {
        // Builds a new MainTabState from this composite on every call.
        return new MainTabState(this);
    }

}
