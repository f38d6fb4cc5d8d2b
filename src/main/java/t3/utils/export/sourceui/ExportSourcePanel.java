/*
 * Shows an export unit's source under a bold heading and, when the source has a summary or is
 * stale, adds a drag-and-drop info panel whose callbacks let the user replace it. A new source
 * comes either from the source wizard (the change action) or from a single data-tree node dropped
 * on the panel, which is first checked against the unit's export format. Both paths end in
 * applySource, which stores the source on the unit, refreshes the display and reports to
 * onChanged. The callbacks read exportUnit.getSource() each time they run, so they act on the
 * latest source, but the format is captured once when the layout is built.
 */
package t3.utils.export.sourceui;

import com.google.common.base.Strings;
import t3.utils.export.source.GridFsBucketSource;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ApplicableChangeType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.scan.ScanMode;
import t3.eldanex.gui.scan.wizard.ScanMethodWizard;
import app.utils.connman.Connection;
import t3.utils.opentree.DataContext;
import t3.utils.export.gui.wizard.ExportSourceWizard;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.gui.wizard.types.QueryType;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceUtil;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.ServerSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

public class ExportSourcePanel extends Composite {

	private ExportUnit exportUnit;
	/**
	 * Receives (fieldsAndIndexesChanged, sourceUpdated) from applySource after every accepted
	 * source change.
	 */
	private BiConsumer<Boolean, Boolean> onChanged;
	private final Runnable onChangeRequested;
	private final Runnable onClearRequested;
	/**
	 * Stays null when the source had no summary and was not stale at construction;
	 * refreshSourceDisplay checks for this.
	 */
	private DragAndDropComposite sourceInfoPanel;

	public ExportSourcePanel( Composite parent, ExportUnit exportUnit, BiConsumer<Boolean, Boolean> onChanged ) {
		// Both request callbacks are passed as null.
		this( parent, exportUnit, onChanged, null, null );
	}

	/**
	 *
	 * @param parent The composite to place this panel in
	 * @param exportUnit The containing export unit
	 * @param onChanged Callback function to handle a modification to the export unit when the source changes
	 * @param onChangeRequested Callback passed on to the source info panel; may be null
	 * @param onClearRequested Callback passed on to the source info panel; may be null
	 */
	public ExportSourcePanel( Composite parent, ExportUnit exportUnit, BiConsumer<Boolean, Boolean> onChanged, Runnable onChangeRequested, Runnable onClearRequested ) {
		super( parent, SWT.NONE );

		this.exportUnit = exportUnit;
		this.onChanged = onChanged;
		this.onChangeRequested = onChangeRequested;
		this.onClearRequested = onClearRequested;

		// Runs last because buildLayout and its callbacks read the fields assigned above.
		buildLayout();
	}

	private void buildLayout() {
		ExportSource source = exportUnit.getSource();
		ExportFormat format = exportUnit.getFormat();

		setLayout( GridLayoutBuilder.createCompact().margins( 0, 0 ).spacing( 0, 8 ).build() );
		setLayoutData( GridDataBuilder.create().grab( true, false ).build() );

		Label sourceLabel = new Label( this, SWT.NONE );
		sourceLabel.setText( "Export source" );
		sourceLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

		// The info panel is only created when the source has a description, or is stale (a stale
		// source has none): its change and drop actions are how the user replaces a stale source.
		if( !Strings.isNullOrEmpty( source.getSummary() ) || source.isStale() ) {
			// Arguments in order: the text supplier, the change action, the two request callbacks,
			// a copy action, the drop handler and two flags. The first flag is computed once here
			// and is true when the source supports neither sampled nor full scan.
			sourceInfoPanel = new DragAndDropComposite(
				this,
				ApplicableChangeType.CHANGE_SOURCE,
				() -> {
					ExportSource _source = exportUnit.getSource();
					// A null summary becomes empty, so a stale source without a summary shows only
					// the stale warning.
					return Strings.nullToEmpty( _source.getSummary() ) + (_source.isStale() ? "\n- This export source is stale and cannot be exported. Please select a new export source." : "");
				},
				() -> {
					// For a source that is not a ConnectionSource, id stays null and dbName stays
					// empty when they are handed to the connection lookup and the wizard.
					UUID id = null;
					String dbName = "";
					QueryType queryType = null;
					ExportSource _source = exportUnit.getSource();

					// The wizard opens on the query type, database and collection of the unit's
					// current source.
					if( _source instanceof FindQuerySource )
						queryType = QueryType.FIND_QUERY;
					else if( _source instanceof AggregateQuerySource )
						queryType = QueryType.AGGREGATE_QUERY;
					else
						queryType = QueryType.CONNECTION_TREE_ITEM;


					if( _source instanceof ConnectionSource ) {
						ConnectionSource cs = (ConnectionSource) _source;

						id = cs.getConnectionId();
						dbName = cs.getDatabaseName();
					}

					Connection connection = AppWindow.getInstance().getApp().getConnection( id, false );

					ExportSourceWizard request = new ExportSourceWizard( queryType, format, connection, dbName, _source.getCollectionName(), exportUnit.getDisplayState() );

					// Nothing changes unless the wizard ends with OK.
					if( new SourceWizardDialog( this, getShell(), request ).open() == Dialog.OK ) {
						ScanMode scanMode = request.getChosenDisplayState().getScanMode();
						// A null scan mode still passes this test and stores the display state,
						// but the flag at the applySource call below is then false. Only a
						// non-null mode other than DO_NOT_SCAN gives true.
						if( scanMode != ScanMode.DO_NOT_SCAN )
							exportUnit.setDisplayState( request.getChosenDisplayState() );

						applySource( request.getSelectedSource(), scanMode != null && scanMode != ScanMode.DO_NOT_SCAN );
					}
				},
				onChangeRequested,
				onClearRequested,
				() -> {
					// Copies the source's display name as text. The clipboard is disposed in the
					// finally block so its native resource is released even if setContents throws.
					Clipboard clipboard = null;
					try {
						TextTransfer textTransfer = TextTransfer.getInstance();
						clipboard = new Clipboard( Display.getDefault() );
						clipboard.setContents( new Object[] { exportUnit.getSource().getDisplayName() }, new Transfer[] { textTransfer } );
					}
					finally {
						if( clipboard != null && !clipboard.isDisposed() )
							clipboard.dispose();
					}
				},
				(Consumer<List>) contexts -> {
					// Exactly one dropped context is accepted; two or more go to the error in the
					// else branch.
					if( contexts.size() == 1 ) {
						ScanMode scanMode = null;
						DataContext dataContext = (DataContext) contexts.get( 0 );
						// fromNode returns null for nodes that cannot be a source; the else branch
						// further down explains the rejected kinds.
						ExportSource _source = ExportSourceUtil.fromNode( dataContext );

						if( _source != null ) {
							// The format title is fixed here and each case adds its own sentence.
							// The message is shown only if updatedSource is still null after the
							// switch.
							String errorMessage = "The selected source is not compatible with the format of this export unit (" + format.getDescriptionTitle() + ").\n";
							ExportSource updatedSource = null;

							// JSON takes any source. MONGODUMP takes server, database or
							// collection sources. SQL and CSV take collection or GridFS bucket
							// sources and also ask for a scan method. COLLECTION takes collection
							// or bucket sources. Any other format leaves updatedSource null and
							// shows only the generic sentence.
							switch( format ) {
								case JSON:
									updatedSource = _source;
									break;
								case MONGODUMP:
									if( _source instanceof ServerSource || _source instanceof DatabaseSource || _source instanceof CollectionSource )
										updatedSource = _source;

									errorMessage += "This format only supports Server, Database and Collection sources";
									break;
								case SQL:
								case CSV:
									if( _source instanceof CollectionSource || _source instanceof GridFsBucketSource )
										updatedSource = _source;

									if( updatedSource != null ) {
										// Offers only the scan kinds the dropped source supports
										// and starts from the unit's current display state.
										// Cancelling returns at once, so neither the display state
										// nor the source changes.
										ScanMethodWizard request = new ScanMethodWizard( "Change source", true, _source.supportsSampledScan(), _source.supportsFullScan(), exportUnit.getDisplayState() );
										if( new ExportWizardDialog( getShell(), request ).open() == Dialog.OK ) {
											scanMode = request.getSelectedDisplayState().getScanMode();
											if( scanMode != ScanMode.DO_NOT_SCAN )
												exportUnit.setDisplayState( request.getSelectedDisplayState() );
										}
										else
											return;
									}

									// Appended even when the source was accepted; it is used only
									// on the rejection path.
									errorMessage += "This format only supports Collection and GridFSBucket sources";
									break;
								case COLLECTION:
									if( _source instanceof CollectionSource || _source instanceof GridFsBucketSource )
										updatedSource = _source;

									errorMessage += "This format only supports Collection and GridFSBucket sources";
									break;
								default:
							}

							if( updatedSource != null ) {
								// scanMode stays null for JSON, MONGODUMP and COLLECTION, so for
								// those formats applySource is told fields and indexes did not
								// change.
								applySource( updatedSource, scanMode != null && scanMode != ScanMode.DO_NOT_SCAN );
							}
							else {
								Dialogs.showError( getShell(), "Invalid export source", errorMessage );
							}
						}
						else {
							// A node of a kind not tested below leaves errorMessage null, and the
							// drop is ignored without a dialog.
							String errorMessage = null;
							if( ExportSourceUtil.isIndex( dataContext ) )
								errorMessage = "Indexes can not be selected as an export source.";
							else if( ExportSourceUtil.isPlaceholder( dataContext ) )
								errorMessage = "Placeholders can not be selected as an export source.";
							else if( ExportSourceUtil.isFunction( dataContext ) )
								errorMessage = "Functions can not be selected as an export source.\nTo export functions, choose the System > system.js node.";
							else if( ExportSourceUtil.isUser( dataContext ) )
								errorMessage = "Users can not be selected as an export source.";
							else if( ExportSourceUtil.isRole( dataContext ) )
								errorMessage = "Roles can not be selected as an export source.";

							if( errorMessage != null )
								Dialogs.showError( getShell(), "Invalid export source", errorMessage );
						}
					}
					else {
						Dialogs.showError( getShell(), "Invalid export source", "An export unit may only have one export source." );
					}
				},
				!exportUnit.getSource().supportsSampledScan() && !exportUnit.getSource().supportsFullScan(),
				false
			);
		}
		// Runs even without an info panel, so the composite is still laid out.
		refreshSourceDisplay();
	}

	/**
	 * Applies a source chosen by either path. sourceUpdated is sent to onChanged as false when
	 * only the location of an existing query changed. On rejection it returns before touching the
	 * unit or calling onChanged.
	 */
	private void applySource( ExportSource newSource, boolean fieldsAndIndexesChanged ) {
		boolean sourceUpdated = true;
		// A collection source is compared with a collection target by connection id, database name
		// and collection name. It never reaches the query branches because this is an if/else-if
		// chain.
		if( newSource instanceof CollectionSource && exportUnit.getTarget().isCollection() ) {
			CollectionSource source = (CollectionSource) newSource;
			ExportTarget target = exportUnit.getTarget().getCollectionTarget();

			if( source.isSameCollection( target.getConnectionId(), target.getDatabaseName(), target.getCollectionName() ) ) {
				Dialogs.showError( getShell(), "Invalid export source", "The source of a collection export cannot be the same as the target." );
				return;
			}
		}
		// Query sources keep the current query and only take over the new location
		else if( newSource instanceof AggregateQuerySource && exportUnit.getSource() instanceof AggregateQuerySource ) {
			AggregateQuerySource aggregateQuerySource = (AggregateQuerySource) exportUnit.getSource();
			// Example: if the unit holds an aggregate on db1.a and an aggregate on db2.b arrives,
			// the result reads db2.b with the old pipeline and options. The find branch below
			// keeps query, projection, sort, skip and limit in the same way.
			newSource = new AggregateQuerySource( newSource.getConnectionId(), newSource.getDatabaseName(), newSource.getCollectionName(), aggregateQuerySource.getPipeline(), aggregateQuerySource.getOptions() );
			sourceUpdated = false;
		}
		else if( newSource instanceof FindQuerySource && exportUnit.getSource() instanceof FindQuerySource ) {
			FindQuerySource findQuerySource = (FindQuerySource) exportUnit.getSource();
			newSource = new FindQuerySource( newSource.getConnectionId(), newSource.getDatabaseName(), newSource.getCollectionName(), findQuerySource.getQuery(), findQuerySource.getProjection(), findQuerySource.getSort(), findQuerySource.getSkip(), findQuerySource.getLimit() );
			sourceUpdated = false;
		}

		// The source is stored first so that the refresh shows it and the onChanged handler sees
		// it.
		exportUnit.setSource( newSource );
		refreshSourceDisplay();
		onChanged.accept( fieldsAndIndexesChanged, sourceUpdated );
	}

	/**
	 * Public so that callers can redraw after changing the unit themselves; layout(true, true)
	 * also lays out every descendant.
	 */
	public void refreshSourceDisplay() {
		if( sourceInfoPanel != null )
			sourceInfoPanel.displaySource( exportUnit.getSource() );
		layout( true, true );
	}

}
