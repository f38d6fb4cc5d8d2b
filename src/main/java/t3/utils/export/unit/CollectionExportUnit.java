/*
 * Describes an export that writes documents into a database collection instead of a file, along
 * with how inserted documents treat existing ones. createExecutor turns the unit's collection
 * target into a connection-backed DocumentTarget. It wraps that target in a MaskingLogProcessor,
 * so the masking mapping's field nodes apply to each document before it is written. The insertion
 * mode is saved and restored through toMap and restoreFromMap, and it takes part in equality.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import t3.utils.connman.executor.ExecutorFactory;
import t3.utils.connman.session.ConnectionContext;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.transfer.importexport.target.DocumentTarget;

public class CollectionExportUnit extends ExportUnit {

	/**
	 * Defaults to overwriting; the no-argument constructor keeps this default, while the full
	 * constructor replaces it.
	 */
	private ExportInsertionMethod documentInsertionMode = ExportInsertionMethod.OVERWRITE_EXISTING;

	public CollectionExportUnit() {
		super(ExportFormat.COLLECTION);
	}

	public CollectionExportUnit(ExportSource source, ExportTargetSpec target, ExportInsertionMethod documentInsertionMode) {
		super(source, target, ExportFormat.COLLECTION);
		this.documentInsertionMode = documentInsertionMode;

	}

	public ExportInsertionMethod getDocumentInsertionMode() {
		return documentInsertionMode;
	}

	public void setDocumentInsertionMode(ExportInsertionMethod documentInsertionMode) {
		this.documentInsertionMode = documentInsertionMode;
	}

	/**
	 * Builds a new writer to the target collection on every call; it connects on first use.
	 */
	public DocumentSink createExecutor(ConnectionContext connectionContext) throws Exception {

		// need:
		//
		// connection id for destination target
		// source collection name
		// destination collection name

		List fieldNodes = new ArrayList<>();
		// Without a masking mapping, the processor receives an empty list of field nodes.
		if (maskingUnit != null && maskingUnit.getMapping() != null) {
			fieldNodes = maskingUnit.getMapping().getUnits();
		}

		// Requires a target; for this format the factory sets one built from the request's target
		// path.
		ExportTarget target = getTarget().getCollectionTarget();

		DocumentTarget documentTarget = new DocumentTarget(ExecutorFactory.create(target.getConnectionConfig(), connectionContext), target.getDatabaseName(), target.getCollectionName(), documentInsertionMode);

		return new MaskingLogProcessor(documentTarget, fieldNodes, null);

	}

	@Override
	public String getFileExtension() {
		// No file is written, so there is no extension to offer.
		return null;
	}

	@Override
	protected Document getUnitSpecificDetails() {
		// TODO: Are details required for this block?
		return null;
	}

	@Override
	public Map toMap() {
		Map m = super.toMap();

		m.put("documentInsertionMode", documentInsertionMode.name());

		return m;
	}

	public static CollectionExportUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {

		// The mode is stored by enum name; a missing or unknown name makes valueOf throw.
		ExportInsertionMethod documentInsertionMode = ExportInsertionMethod.valueOf((String) m.get("documentInsertionMode"));

		CollectionExportUnit unit = new CollectionExportUnit(exportSource, target, documentInsertionMode);

		return unit;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CollectionExportUnit that = (CollectionExportUnit) o;
		// Enum constants compare by identity, so == is enough here.
		return documentInsertionMode == that.documentInsertionMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), documentInsertionMode);
	}

}
