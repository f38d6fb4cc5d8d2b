/*
 * Describes a CSV file export. Its CsvOptions configure the CsvFormatter that FormattedExportUnit
 * wraps in a file writer, and the options are nested as their own map when the unit is saved and
 * rebuilt on restore.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.executors.formatters.CsvFormatter;
import t3.utils.importexport.tasks.executors.formatters.Formatter;

public class CsvExportUnit extends FormattedExportUnit {

	/**
	 * Starts with default options, so units made through the no-argument constructor can still
	 * build a formatter.
	 */
	private CsvOptions csvOptions = new CsvOptions();

	public CsvExportUnit() {
		super(ExportFormat.CSV);
	}

	public CsvExportUnit(ExportSource exportSource, ExportTargetSpec target, CsvOptions options) {
		super(exportSource, target, ExportFormat.CSV);
		this.csvOptions = options;
	}

	@Override
	public Formatter createFormatter() {
		// Each call makes a new formatter over the current options object, so a later
		// setCsvOptions call affects only formatters built afterwards.
		return new CsvFormatter(csvOptions);
	}

	@Override
	public String getFileExtension() {
		return ".csv";
	}

	public CsvOptions getCsvOptions() {
		return csvOptions;
	}

	public void setCsvOptions(CsvOptions csvOptions) {
		this.csvOptions = csvOptions;
	}

	@Override
	protected Document getUnitSpecificDetails() {
		// TODO: Are details required for this block?
		return null;
	}

	@Override
	public Map toMap() {
		Map m = super.toMap();
		m.put("csvOptions", csvOptions.toMap());
		return m;
	}

	public static CsvExportUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {
		// Expects the nested map that toMap writes under "csvOptions".
		return new CsvExportUnit(exportSource, target, CsvOptions.fromMap((Map) m.get("csvOptions")));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		CsvExportUnit that = (CsvExportUnit) o;
		return Objects.equals(csvOptions, that.csvOptions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), csvOptions);
	}

}
