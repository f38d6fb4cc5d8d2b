/*
 * Describes an export run by the mongodump tool instead of a formatter. createExecutor turns the
 * source's connection, database, collection and optional query into dump options. It then adds the
 * output flag for a folder or archive, creates the output's parent folders, appends the extra
 * options and hands everything to a DumpExecutor. The output path goes through resolveTargetPath,
 * so registered path listeners see it. Saved maps keep the output format and the names of the
 * extra options.
 */
package t3.utils.export.unit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.dump.DumpConfig;
import t3.dump.DumpOption;
import t3.dump.DumpRuntime;
import mongo.utils.PluralText;
import app.utils.connman.ConnectionConfig;
import t3.utils.export.FileSource;
import t3.utils.export.OutputFormat;
import t3.utils.export.formatoptions.MongoDumpOptions;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.ImportState;
import t3.utils.importexport.tasks.executors.DumpExecutor;

public class MongoDumpUnit extends ExportUnit {

	private OutputFormat exportFormat;

	/**
	 * Extra mongodump options, each mapped to its argument or to null.
	 */
	private Map<DumpOption, String> otherOptions = new HashMap<>();

	public MongoDumpUnit() {
		super(ExportFormat.MONGODUMP);
		// New units default to a BSON folder with gzip compression enabled.
		setExportFormat(OutputFormat.BSON_FOLDER);
		addOption(DumpOption.GZIP);
	}

	/**
	 * Stores the given map itself, so later addOption or removeOption calls change that same map.
	 */
	public MongoDumpUnit(ExportSource exportSource, ExportTargetSpec target, OutputFormat exportFormat, Map otherOptions) {
		super(exportSource, target, ExportFormat.MONGODUMP);
		this.exportFormat = exportFormat;
		this.otherOptions = otherOptions;

	}

	public DumpExecutor createExecutor(DumpRuntime dumpRuntime, ImportState importState) throws Exception {
		// The source must be a ConnectionSource; any other source type fails this cast.
		ConnectionSource connectionSource = (ConnectionSource) getSource();
		ConnectionConfig cci = connectionSource.getConnection();

		DumpConfig dumpConfig = DumpConfig.create(cci, dumpRuntime);

		MongoDumpOptions options = buildFormatOptions(connectionSource, dumpConfig);

		// The target's output must be a FileSource for this cast to succeed.
		Path resolved = importState.resolvePath((FileSource) getTarget().getOutput());

		Path path = resolveTargetPath(resolved);

		// A BSON folder output uses the OUT option and every other format uses ARCHIVE, each with
		// the resolved path as its argument.
		options.addOption(dumpConfig.createOption(getExportFormat() == OutputFormat.BSON_FOLDER ? DumpOption.OUT : DumpOption.ARCHIVE, path.toString()));

		// make dirs
		path.getParent().toFile().mkdirs();

		// Extra options are added after the database, collection, query and output options, each
		// built with its stored argument, which may be null.
		getOtherOptions().entrySet().stream().map(entry -> {
			DumpOption dumpOption = entry.getKey();
			String value = entry.getValue();
			return dumpConfig.createOption(dumpOption, value);
		}).forEach(options::addOption);

		return new DumpExecutor(dumpConfig, cci, options);

	}

	/**
	 * Builds the source-scoped options: the database and collection when they are named, and the
	 * query as a file when the tool supports it.
	 */
	private static MongoDumpOptions buildFormatOptions(ConnectionSource connectionSource, DumpConfig dumpConfig) throws Exception {
		MongoDumpOptions mongoOptions = new MongoDumpOptions();

		String db = connectionSource.getDatabaseName(); // null if for all dbs
		if (db != null) {
			mongoOptions.addOption(dumpConfig.createOption(DumpOption.DATABASE, db));
		}

		String collection = connectionSource.getCollectionName(); // null if for all collections
		if (collection != null) {
			mongoOptions.addOption(dumpConfig.createOption(DumpOption.COLLECTION, collection));
		}

		String query = connectionSource.getQuery(); // null if unspecified
		if (query != null) {
			File queryFile = null;

			// The query is passed only as a temporary file, and only when the dump configuration
			// supports the query-file flag; otherwise no query option is added.
			if (dumpConfig.hasFlag(DumpOption.QUERY_FILE.getFlag())) {
				try {
					queryFile = PluralText.createTempFile(query, "mongodump_query_", ".json");

					queryFile.deleteOnExit(); // just in case
				} catch (Exception e) {
					// If writing the temp file fails, the partial file is removed and the
					// failure is rethrown.
					try {
						if (queryFile != null) {
							Files.delete(queryFile.toPath());
							Logger.debug("Deleted temporary {0}: {1}", DumpOption.QUERY_FILE.getFlag(), queryFile);
						}
					} catch (Throwable e1) {
						Logger.warn(e1, "Failed to delete temporary {0}: {1}", DumpOption.QUERY_FILE.getFlag(), queryFile);
					}
					throw e;
				}
			}

			if (queryFile != null) {
				mongoOptions.addOption(dumpConfig.createOption(DumpOption.QUERY_FILE, queryFile.getAbsolutePath()));
			}

		}

		return mongoOptions;
	}

	@Override
	public String getFileExtension() {
		// For example, a BSON_ARCHIVE unit yields ".agz", while a folder export gets an empty
		// extension.
		return getExportFormat() == OutputFormat.BSON_ARCHIVE ? ".agz" : "";
	}

	public OutputFormat getExportFormat() {
		return exportFormat;
	}

	public void setExportFormat(OutputFormat exportFormat) {
		this.exportFormat = exportFormat;
	}

	@Override
	public boolean isArchive() {
		// Any format other than a BSON folder counts as an archive.
		return getExportFormat() != OutputFormat.BSON_FOLDER;
	}

	public Map<DumpOption, String> getOtherOptions() {
		return otherOptions;
	}

	public void addOption(DumpOption dumpOption) {
		// Flags added this way carry no argument.
		otherOptions.put(dumpOption, null);
	}

	public void removeOption(DumpOption dumpOption) {
		otherOptions.remove(dumpOption);
	}



	@Override
	protected Document getUnitSpecificDetails() {
		// TODO: Are details required for this block?
		return null;
	}

	@Override
	public Map toMap() {
		Map m = super.toMap();

		m.put("exportFormat", exportFormat.name());

		// Only the option names are written, so argument values do not survive a save.
		m.put("otherOptions", getOtherOptions().keySet().stream().map(k -> ((Enum) k).name()).collect(Collectors.toList()));

		return m;
	}

	public static MongoDumpUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {
		OutputFormat exportFormat = OutputFormat.valueOf((String) m.get("exportFormat"));
		Map otherOptions = new HashMap();

		((List<String>) m.get("otherOptions")).forEach(s -> {
			DumpOption option = DumpOption.valueOf(s);
			// Each restored option maps to null, as addOption stores it.
			otherOptions.put(option, null);
		});

		return new MongoDumpUnit(exportSource, target, exportFormat, otherOptions);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		MongoDumpUnit that = (MongoDumpUnit) o;
		// Compares the option maps, including their values.
		return exportFormat == that.exportFormat && Objects.equals(otherOptions, that.otherOptions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), exportFormat, otherOptions);
	}

}
