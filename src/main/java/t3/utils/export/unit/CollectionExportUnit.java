package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import t3.utils.connman.session.Connection;
import t3.utils.connman.session.ConnectionContext;
import t3.utils.connman.session.ConnectionFactory;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.executors.ExportTask;
import t3.utils.importexport.tasks.executors.ImageResources;

/**
 * Export unit that copies documents into another collection instead of a file.
 */
public class CollectionExportUnit extends ExportUnit {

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
	 * Opens a connection to the target on every call; the returned task holds that connection.
	 */
	public ExportTask createExecutor(ConnectionContext connectionContext) throws Exception {

		// need:
		//
		// connection id for destination target
		// source collection name
		// destination collection name

		List fieldNodes = new ArrayList<>();
		// Without a mapping the field list stays empty, so documents are copied unmasked.
		if (maskingUnit != null && maskingUnit.getMapping() != null) {
			fieldNodes = maskingUnit.getMapping().getFieldNodes();
		}

		ExportTarget target = getTarget().getExportTarget();


		Connection connection = ConnectionFactory.open(target.getConnectionConfig(), connectionContext);

		ImageResources imageResources = new ImageResources(connection, target.getDatabaseName(), target.getCollectionName(), documentInsertionMode);

		return new MaskingLogProcessor(imageResources, fieldNodes, null);

	}

	@Override
	public String getFileExtension() {
		// Null means no file extension, since the target is a collection.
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

		// Throws NullPointerException if the insertion mode was set to null.
		m.put("documentInsertionMode", documentInsertionMode.name());

		return m;
	}

	public static CollectionExportUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {

		// valueOf throws if the saved name is missing or unknown.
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
		return documentInsertionMode == that.documentInsertionMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), documentInsertionMode);
	}

}
