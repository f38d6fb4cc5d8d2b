/*
 * Chooses and builds the settings page for one export unit based on the unit's format. It casts
 * the unit to the subtype that page takes and passes every other argument through unchanged.
 */
package t3.utils.export.sourceui;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportOptions;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.CsvExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.unit.MongoDumpUnit;
import t3.utils.export.unit.SqlExportUnit;

public class ExportPageFactory {
	/**
	 * The Runnables are passed on by position. For the JSON and mongodump pages, callback becomes
	 * the page's deferredCallback and groupFactory becomes its callback.
	 */
	public static DataMaskingExportTab create(Composite parent, ExportUnit exportUnit, ExportOptions options, Runnable callback, Runnable groupFactory, Function<ExportUnit, Boolean> tagToText, String title, Supplier<Integer> stateEnabledSupplier, Consumer<DataMaskingExportTab> stateVisibleConsumer) {

		// Each cast assumes that a unit of a given format is of the matching class; if it is not,
		// the cast throws ClassCastException.
		switch (exportUnit.getFormat()) {
			case JSON:
				return new JsonExportPage(parent, (JsonExportUnit) exportUnit, options, callback, groupFactory, tagToText, title, stateEnabledSupplier, stateVisibleConsumer);
			case CSV:
				return new CsvFormatPanel(parent, (CsvExportUnit) exportUnit, options, callback, groupFactory, tagToText, title, stateEnabledSupplier, stateVisibleConsumer);
			case MONGODUMP:
				return new MongodumpPage(parent, (MongoDumpUnit) exportUnit, options, callback, groupFactory, tagToText, title, stateEnabledSupplier, stateVisibleConsumer);
			case COLLECTION:
				return new ExportUnitEditor(parent, (CollectionExportUnit) exportUnit, options, callback, groupFactory, tagToText, title, stateEnabledSupplier, stateVisibleConsumer);
			case SQL:
				return new SqlExportPage(parent, (SqlExportUnit) exportUnit, options, callback, groupFactory, tagToText, title, stateEnabledSupplier, stateVisibleConsumer);
			// Any other format gives null, so callers must check for a missing page.
			default:
				return null;
		}
	}
}
