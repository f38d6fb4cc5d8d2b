/*
 * Edits a collection export unit within the DataMaskingExportTab framework: the settings area
 * stacks the top panel, the masking header and an insertion-method combo, each separated by a
 * separator. The editor observes the unit's masking unit until it is disposed. Each notification
 * updates the preview, refreshes the masked label for collection sources and runs
 * deferredCallback. The mask editor builds a field mapping from the preview documents the first
 * time it is opened.
 */
package t3.utils.export.sourceui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.analysis.SchemaAnalyzer;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import t3.eldanex.gui.datamasking.datamaskinggui.fixednumber.DataMaskingDialog;
import t3.utils.editor.ExportFormatType;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.ExportOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.ComboSelector;
import t3.utils.format.NodeLookup;
import t3.utils.sqlexport.model.ExportNode;
import t3.utils.sqlexport.model.ExportChildren;
import t3.utils.tabs.GridLayoutBuilder;

public class ExportUnitEditor extends DataMaskingExportTab {

	/**
	 * Null while the superclass constructor runs, because it is assigned only after super returns.
	 */
	private CollectionExportUnit exportUnit;

	public ExportUnitEditor( Composite parent, CollectionExportUnit exportUnit, ExportOptions exportOptions, Runnable closeCallback, Runnable openCallback, Function previewSupplier,
		String previewText, Supplier insertionModeSupplier, Consumer insertionModeChanger )
	{
		// The format type is fixed to JAVA_JSON; the other arguments are passed through unchanged.
		super( parent, SWT.NONE, exportOptions, closeCallback, openCallback, previewSupplier, previewText, ExportFormatType.JAVA_JSON, insertionModeSupplier, insertionModeChanger );

		this.exportUnit = exportUnit;
		// The editor observes the masking unit (its changes refresh the preview) until it is disposed.
		exportUnit.getMaskingUnit().addObserver( this );
		addDisposeListener( event -> exportUnit.getMaskingUnit().removeObserver( this ) );

		buildLayout();
	}

	@Override
	protected void createSettings( Composite parent ) {
		addTopPanel( parent, exportUnit );
		addSeparator( parent );
		createMaskingHeader( parent );
		addSeparator( parent );
		buildExportModeSection( parent );
	}

	private void buildExportModeSection( Composite parent ) {
		Label label = new Label( parent, SWT.NONE );
		label.setText( "Export mode" );
		label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

		Composite composite = new Composite( parent, SWT.NONE );
		composite.setLayout( GridLayoutBuilder.create().columns( 2 ).margins( 0, 0 ).spacing( 0, 0 ).build() );

		Label documentInsertionLabel = new Label( composite, SWT.NONE );
		documentInsertionLabel.setText( "Insertion method:" );

		// Preselects the unit's current insertion mode and labels each option with its long
		// description. A selection is stored on the unit, then deferredCallback runs.
		ComboSelector<ExportInsertionMethod> request = ComboSelector.create( composite, ExportInsertionMethod.class, exportUnit.getDocumentInsertionMode(), ExportInsertionMethod::toLongDescription );
		request.addSelectionListener( mode -> {
			exportUnit.setDocumentInsertionMode( mode );
			deferredCallback.run();
		} );
	}

	@Override
	protected void initContent() {}

	@Override
	public void reloadPreview() {}

	@Override
	protected void openMaskEditor( Shell shell ) {
		DataMaskingUnit maskingUnit = exportUnit.getMaskingUnit();
		// The mapping is built only while it is null; later openings reuse the existing mapping
		// and any masking set on it.
		if( maskingUnit.getMapping() == null ) {
			// Build the initial mapping from the preview documents, or an empty one if there are none
			List nodes = getPreviewDocuments();
			String collectionName = getExportUnit().getSource().getCollectionName();

			// With no preview documents, the root is an empty node named after the source
			// collection; otherwise the schema is derived from the documents.
			if( nodes.isEmpty() )
				maskingUnit.setMapping( new FieldNode( new ExportNode( null, collectionName, new ExportChildren() ) ) );
			else
				maskingUnit.setMapping( new FieldNode( SchemaAnalyzer.analyze( collectionName, nodes ) ) );
		}

		// The dialog is kept in the inherited maskingGroup field.
		maskingGroup = new DataMaskingDialog( shell, maskingUnit );
		maskingGroup.open();
	}

	@Override
	protected String formatPreview( List nodes ) {
		NodeLookup lookup = new NodeLookup();

		// Each node is formatted separately and joined with a comma plus the platform line
		// separator. Two documents A and B give "A,", a line break, then "B", with no trailing
		// comma.
		return (String) nodes.stream().map( node -> lookup.getFormatter().format( node ).text ).collect( Collectors.joining( "," + System.getProperty( "line.separator" ) ) );
	}

	@Override
	protected ExportUnit getExportUnit() {
		return exportUnit;
	}

	@Override
	public void onEvent( Object reason ) {
		updatePreview();
		try {
			// Failures here are logged rather than thrown, so deferredCallback below still runs
			// after the preview update.
			if( exportUnit.getSource() instanceof CollectionSource ) {
				updateMaskedLabel();
			}
		} catch( Exception e ) {
			Logger.error( e );
		}

		deferredCallback.run();
	}
}
