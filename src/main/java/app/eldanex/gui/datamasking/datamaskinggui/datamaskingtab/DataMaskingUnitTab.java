/*
 * SWT composite that edits one DataMaskingUnit through a MaskingPresenter and a MaskingView it
 * sets up. Most user actions, from buttons, toolbar items, tree menus, shortcuts and
 * double-clicks, go to presenter.executeAction by action ID. The presenter's listener calls
 * onEdited, which notifies the mapping's observers and refreshes the tab. The tab also observes
 * the unit; those updates are posted to the UI thread and refresh the tree, the in-place checkbox,
 * the toolbar states and the preview. The preview runs up to ten sampled source documents through
 * a MaskingLogProcessor whose sink only collects them in memory.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.InPlaceAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ResetAction;
import t3.eldanex.gui.observer.Observer;
import t3.scheduler.TaskUtils;
import t3.task.MaskingDialogs;
import t3.utils.document.Document;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.swt.AsyncUtils;

/**
 * Tab of one data masking unit: its source and target, the tree of the source's fields with their
 * masking techniques, and a preview of sampled documents as they will be masked.
 */
public class DataMaskingUnitTab extends Composite implements AsyncExecutor, ModelProvider, SettingsProvider, Observer
{
    /**
     * Upper bound on documents kept from each schema analysis; loadSamples keeps the first ten it
     * receives.
     */
    static final int PREVIEW_DOCUMENTS = 10;
    /**
     * Relaxed extended JSON with indentation, used to render each masked preview document.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode( JsonMode.RELAXED ).indent( true ).build();

    private final DataMaskingUnit unit;
    private final DataMaskingTab tab;
    private final MaskingView view;
    private final MaskingPresenter presenter;
    private final Text preview;
    private final Button inPlace;
    /**
     * Toolbar items that need a tree selection; updateActions enables them only while nodes are
     * selected.
     */
    private final List<ToolItem> selectionItems = new ArrayList<>();
    private ToolItem undoItem;
    private ToolItem redoItem;
    /**
     * Sampled source documents. Each loadSamples result replaces the whole list, and every
     * updatePreview masks it again.
     */
    private List<Document> samples = new ArrayList<>();
    /**
     * The mapping the view was last given; refresh compares it by identity with the unit's current
     * mapping to decide whether to rebind the view.
     */
    private FieldNode shownMapping;

    public DataMaskingUnitTab( Composite parent, DataMaskingUnit unit, DataMaskingTab tab )
    {
        super( parent, SWT.NONE );
        this.unit = unit;
        this.tab = tab;
        setLayout( new GridLayout() );
        // Assigned before the lambdas below, which read this final field.
        presenter = MaskingDialogs.createFullMaskingTabs( this );

        MaskingDialogs.createLabeledButton( this, "Source collection:", () -> unit.getSource().getSummary(),
                () -> presenter.executeAction( ChangeSourceAction.ID ) );
        MaskingDialogs.createLabeledButton( this, "Target collection:", () -> unit.getTarget().getSummary(),
                () -> presenter.executeAction( ChangeTargetAction.ID ) );
        inPlace = new Button( this, SWT.CHECK );
        inPlace.setText( "Mask in place (overwrite the source collection)" );
        // After the action runs, the checkbox is reset from the unit, so it shows the unit's real
        // namespace state rather than just the click.
        inPlace.addListener( SWT.Selection, e -> {
            presenter.executeAction( InPlaceAction.ID );
            inPlace.setSelection( unit.isSameNamespace() );
        } );

        // Creation order sets the grid rows: the two labeled buttons, the checkbox, the toolbar
        // row, then the sash.
        buildToolBar();
        SashForm sash = new SashForm( this, SWT.HORIZONTAL );
        sash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        view = new MaskingView( sash );
        preview = new Text( sash, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
        // The tree gets three fifths of the width and the preview two fifths.
        sash.setWeights( 3, 2 );

        TreeMenus.installMenu( presenter, view );
        TreeMenus.bindShortcuts( presenter, view );
        TreeMenus.bindDoubleClick( presenter, view );
        view.getTreeViewer().getTree().addSelectionListener( new MaskingTabSelectionAdapter( presenter ) );
        presenter.addSelectionListener( this::updateActions );
        presenter.addListener( this::onEdited );

        // Observes the unit while the tab exists; the dispose listener detaches it so a disposed
        // tab stops receiving updates.
        unit.addObserver( this );
        addDisposeListener( e -> unit.removeObserver( this ) );
        // showMapping binds the tree first; loadSamples then fills the preview asynchronously once
        // sampling returns.
        showMapping();
        loadSamples();
    }

    private void buildToolBar()
    {
        Composite row = new Composite( this, SWT.NONE );
        row.setLayout( new GridLayout( 2, false ) );
        row.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        ToolBar bar = new ToolBar( row, SWT.FLAT | SWT.RIGHT );
        selectionItems.add( item( bar, "Edit mask", EditMaskAction.ID ) );
        selectionItems.add( item( bar, "Add child", AddChildAction.ID ) );
        selectionItems.add( item( bar, "Add sibling", AddSiblingAction.ID ) );
        selectionItems.add( item( bar, "Move up", MoveUpAction.ID ) );
        selectionItems.add( item( bar, "Move down", MoveDownAction.ID ) );
        selectionItems.add( item( bar, "Remove", RemoveAction.ID ) );
        // Reset is kept out of selectionItems, so it stays enabled without a selection.
        item( bar, "Reset", ResetAction.ID );
        new ToolItem( bar, SWT.SEPARATOR );
        undoItem = new ToolItem( bar, SWT.PUSH );
        undoItem.setText( "Undo" );
        undoItem.addListener( SWT.Selection, e -> presenter.undo() );
        redoItem = new ToolItem( bar, SWT.PUSH );
        redoItem.setText( "Redo" );
        redoItem.addListener( SWT.Selection, e -> presenter.redo() );
        ToolItem search = new ToolItem( bar, SWT.PUSH );
        search.setText( "Search" );
        search.addListener( SWT.Selection, e -> view.getSearchPanel().toggleExpanded() );

        Combo filter = new Combo( row, SWT.READ_ONLY );
        filter.setItems( "Show all fields", "Show only masked fields", "Show only unmasked fields" );
        filter.select( 0 );
        filter.addListener( SWT.Selection, e -> {
            if ( unit.getMapping() != null )
            {
                // The combo index picks the FieldFilter constant by position (0 all, 1 only
                // masked, 2 only unmasked), so the item order and the enum order must stay in
                // step. setFilterMode also notifies the mapping's observers. With no mapping the
                // choice is ignored.
                unit.getMapping().setFilterMode( FieldFilter.values()[filter.getSelectionIndex()] );
                view.refreshView();
            }
        } );
        // This first call happens before the sash and view exist, which is why updateActions
        // checks view for null.
        updateActions();
    }

    private ToolItem item( ToolBar bar, String text, UUID action )
    {
        ToolItem item = new ToolItem( bar, SWT.PUSH );
        item.setText( text );
        item.addListener( SWT.Selection, e -> presenter.executeAction( action ) );
        return item;
    }

    private void updateActions()
    {
        // view is null during the first call from buildToolBar, so every selection item starts
        // disabled.
        boolean selected = view != null && !view.getSelectedNodes().isEmpty();
        selectionItems.forEach( item -> item.setEnabled( selected ) );
        undoItem.setEnabled( presenter.canUndo() );
        redoItem.setEnabled( presenter.canRedo() );
    }

    /**
     * After an edit the unit, its job and the tab learn of the change.
     */
    private void onEdited()
    {
        // With no mapping there are no mapping observers to notify, so only the tab itself is
        // refreshed.
        if ( unit.getMapping() != null )
        {
            unit.getMapping().notifyObservers();
        }
        refresh();
    }

    @Override
    public void update( Object source )
    {
        // Posted to the UI thread and skipped once the tab is disposed, since a notification
        // queued before disposal can run after it.
        AsyncUtils.asyncExec( () -> {
            if ( !isDisposed() )
            {
                refresh();
            }
        } );
    }

    private void refresh()
    {
        // Identity comparison: the view is rebound only when the unit now holds a different
        // mapping object.
        if ( unit.getMapping() != shownMapping )
        {
            showMapping();
        }
        view.refreshView();
        inPlace.setSelection( unit.isSameNamespace() );
        // Lays out again, including descendants, so widgets whose contents changed are resized.
        layout( true, true );
        updateActions();
        updatePreview();
    }

    private void showMapping()
    {
        shownMapping = unit.getMapping();
        view.setMapping( shownMapping );
        inPlace.setSelection( unit.isSameNamespace() );
    }

    /**
     * Samples the source collection again, e.g. after the source changed.
     */
    public void loadSamples()
    {
        // Without a source connection nothing is sampled, and the previous samples and preview
        // stay as they are.
        Connection connection = tab.getSourceConnection();
        if ( connection == null )
        {
            return;
        }
        // The callback is moved to the UI thread, dropped if the tab is gone by then, and keeps
        // the first PREVIEW_DOCUMENTS documents before redrawing the preview.
        TaskUtils.analyzeSchema( this, connection, unit.getSource().getDatabase(), unit.getSource().getCollection(),
                ( root, documents ) -> AsyncUtils.asyncExec( () -> {
                    if ( !isDisposed() )
                    {
                        samples = documents.stream().limit( PREVIEW_DOCUMENTS ).collect( Collectors.toList() );
                        updatePreview();
                    }
                } ) );
    }

    private void updatePreview()
    {
        FieldNode mapping = unit.getMapping();
        // With no mapping the preview is cleared rather than showing unmasked samples.
        if ( mapping == null )
        {
            preview.setText( "" );
            return;
        }
        List<Document> masked = new ArrayList<>();
        // The anonymous sink only appends each written document to masked; its other callbacks do
        // nothing.
        MaskingLogProcessor processor = new MaskingLogProcessor( new DocumentSink()
        {
            @Override
            public void start()
            {
            }

            @Override
            public void write( Document document, WriteOptions opts )
            {
                masked.add( document );
            }

            @Override
            public void finish( WriteOptions opts )
            {
            }

            @Override
            public void close()
            {
            }
        }, mapping.getUnits(), null );
        // Each sample is written buffered, and the closing finish call uses FLUSH.
        processor.start();
        samples.forEach( document -> processor.write( document, WriteOptions.BUFFERED ) );
        processor.finish( WriteOptions.FLUSH );
        processor.close();
        // Masked documents are separated by a blank line; with no samples yet, the preview becomes
        // empty.
        preview.setText( masked.stream().map( document -> document.toBson().toJson( JSON ) ).collect( Collectors.joining( "\n\n" ) ) );
    }

    public DataMaskingUnit getUnit()
    {
        return unit;
    }

    public DataMaskingTab getTab()
    {
        return tab;
    }

    @Override
    public void execute( Runnable runnable )
    {
        // Runs the task on the calling thread while the busy cursor is shown on this display.
        BusyIndicator.showWhile( getDisplay(), runnable );
    }

    @Override
    public MaskingView getModel()
    {
        return view;
    }

    @Override
    public DataMaskingUnit getSettings()
    {
        return unit;
    }
}
