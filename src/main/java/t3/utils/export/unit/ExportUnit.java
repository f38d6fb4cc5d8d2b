/*
 * Base description of one export job: a source, an optional target spec, a format, and a data
 * masking unit tied to the source's database and collection. Subclasses add format settings and
 * build the writer or executor, while this base supplies shared persistence, equality and
 * descriptions. toMap writes a versioned map. fromMap reads it back by rebuilding the source and
 * target, dispatching on the stored format to the matching subclass's restoreFromMap, then
 * reapplying the invalid-path flag and any saved masking unit. Listeners registered with
 * addListener hear every path that resolveTargetPath produces.
 */
package t3.utils.export.unit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;
import t3.eldanex.gui.display.DisplayState;
import mongo.utils.PluralText;
import mongo.utils.RequiredFeature;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ConnectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.BaseExportSource;
import t3.utils.export.source.ExportSourceType;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.PathResolver;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;

abstract public class ExportUnit { // consider making all this package private

    /**
     * Written under "version" in every saved map.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * Stays null until regenerateId runs, so saved maps may carry a null id.
     */
    private UUID unitId;

    private ExportSource source;
    private ExportTargetSpec target;

    private DisplayState displayState = new DisplayState();

    protected ExportFormat format; // TODO: initialize elsewhere
    protected DataMaskingUnit maskingUnit;

    /**
     * Holds the Consumer<String> callbacks that notifyPathListeners feeds.
     */
    private List listeners = new ArrayList();

    public ExportUnit(ExportFormat format) {
        this.format = format;
    }

    protected ExportUnit(ExportSource source, ExportTargetSpec target, ExportFormat format) {
        this.source = source;
        this.target = target;
        this.format = format;

        // initialize mapping unit
        DataMaskingJob job = new DataMaskingJob();
        // The source must be non-null here; the masking job is keyed by the source's connection
        // and scoped to its database and collection.
        job.setSourceConnectionId(source.getConnectionId());

        // can have some output to indicate whether db specified or not
        ExportSource source2 = source;
        this.maskingUnit = DataMaskingUnit.create(job, source2.getDatabaseName(), source2.getCollectionName());
    }

    public void regenerateId() {
        this.unitId = UUID.randomUUID();
    }

    public ExportSource getSource() {
        return source;
    }

    /**
     * Collects up to two connection ids: the source's only when it is a ConnectionSource, and the
     * target's only when the target is a collection.
     */
    public List getConnectionInfos() {
        List l = new ArrayList();

        if (source instanceof ConnectionSource) {
            l.add(source.getConnectionId());
        }
        if (target.isCollection()) {
            l.add(target.getConnectionId());
        }

        return l;
    }

    public ExportTargetSpec getTarget() {
        return target;
    }

    public void setSource(ExportSource source) {
        this.source = source;

        // reconfigure masking job
        DataMaskingJob job = new DataMaskingJob();
        job.setSourceConnectionId(source.getConnectionId());
        // Replacing the source discards the previous masking unit and its mapping, because a new
        // one is created for the new database and collection.
        maskingUnit = DataMaskingUnit.create(job, source.getDatabaseName(), source.getCollectionName());
    }

    public void setTarget(ExportTargetSpec target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    abstract public String getFileExtension();

    public boolean isArchive() {
        return source.isArchive();
    }

    public Document toDocument() {
        Document document = new Document();
        document.append("sourceType", source.getSourceType());
        document.append("target", target.getPathText());

        document.append("exportFormat", format.getDescriptionTitle());

        // Subclasses without details return null, which is appended as a null value.
        document.append("unitSpecificDetails", getUnitSpecificDetails());

        return document;
    }

    protected abstract Document getUnitSpecificDetails();

	public boolean isSourceValid() {
		return this.source.isValid();
	}

	public boolean isTargetValid() {
        // An unset target counts as valid.
        if (target==null) return true;
		return this.target.isValid();
	}

    public Map toMap() {

        Map m = new HashMap();
        m.put("version", FORMAT_VERSION);
        m.put("id", unitId);

        m.put("source", source.toMap());
        // The target and format are written only when set.
        if (target!=null) m.put("target", target.toMap());

        if (format != null) {
            m.put("format", format.name());
        }

        if (maskingUnit != null) {
            m.put("dmUnit", maskingUnit.toMap());
        }

		// Only invalid targets record their rejected path; fromMap uses the presence of this key
		// to mark the restored target invalid again.
		if (this.target!=null && !this.target.isValid()) {
			m.put("invalidPath", this.target.getInvalidPath());
		}

        return m;
    }

    public static ExportUnit fromMap(Map m) {
        ExportSource source;
        ExportTargetSpec target;

        Map sourceMap = (Map) m.get("source");
        ExportSourceType type = ExportSourceType.valueOf((String) sourceMap.get("type"));
        // NON_SAVEABLE sources use their own deserializer; every other source type is rebuilt as a
        // ConnectionSource.
        if (type.equals(ExportSourceType.NON_SAVEABLE)) {
            source = BaseExportSource.deserialize(sourceMap);
        } else {
            source = ConnectionSource.fromMap(type, sourceMap);
        }

        target = ExportTargetSpec.fromMap((Map) m.get("target"));

        ExportFormat format = ExportFormat.valueOf((String) m.get("format"));

        ExportUnit unit;
        // The subclass restorers call the source-taking constructors, which create a fresh masking
        // unit; a saved one replaces it below.
        switch (format) {
            case SQL:
                unit = SqlExportUnit.restoreFromMap(source, target, m);
                break;

            case CSV:
                unit = CsvExportUnit.restoreFromMap(source, target, m);
                break;

            case MONGODUMP:
                unit = MongoDumpUnit.restoreFromMap(source, target, m);
                break;

            case COLLECTION:
                unit = CollectionExportUnit.restoreFromMap(source, target, m);
                break;

            case JSON:
                unit = JsonExportUnit.restoreFromMap(source, target, m);
                break;

            default:
                // Reached for any format without a case here, so such units cannot be restored.
                throw new IllegalStateException();
        }

		String invalidPath = (String) m.get("invalidPath");
		if (invalidPath!=null) {
			unit.getTarget().setValid(false);
			unit.getTarget().setInvalidPath(invalidPath);
		}

        Object mo = m.get("dmUnit");
        if (mo!=null) {
        // masking unit goes here
            DataMaskingJob job = new DataMaskingJob();
            // The restored masking unit gets a new job keyed by the restored source's connection
            // id.
            job.setSourceConnectionId(source.getConnectionId());
            DataMaskingUnit maskingUnit = DataMaskingUnit.fromMap(job, (Map) mo);
            unit.maskingUnit = maskingUnit;
        }

        return unit;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExportUnit that = (ExportUnit) o;
        // Masking unit, display state, id and listeners are left out, so units that differ only in
        // those are equal.
        return Objects.equals(source, that.source) && Objects.equals(target, that.target) && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }

    public boolean isSourceSelectable() {
        return source.isStale();
    }

    public boolean isStale() {
        return source.isStale();
    }

    public String getDescription() {
        String sourceName = getSource() == null ? "unspecified" : getSource().getDisplayName();
        String targetName = getTarget() == null ? "unspecified" : getTarget().getDisplayName();

        // Each name goes through PluralText.truncate with a limit of 75 and is joined with a right
        // arrow; with neither source nor target the result reads "unspecified → unspecified".
        return PluralText.truncate(sourceName, 75) + " \u2192 " + PluralText.truncate(targetName, 75);

    }

    public Set getRequiredFeatures() {
        // Only SQL exports require a feature; all other formats return an empty immutable set.
        if (format.equals(ExportFormat.SQL)) {
        	return Set.of(RequiredFeature.SQL_EXPORT);
        }
        return Set.of();
    }

	public DisplayState getDisplayState() {
		return this.displayState;
	}

	public void setDisplayState(DisplayState displayState) {
		this.displayState = displayState;
	}

    public DataMaskingUnit getMaskingUnit() {
        return maskingUnit;
    }

    public void addMaskingRule(ContainerNode maskingRule) {
        FieldNode mapping = new FieldNode(maskingRule);
        // Replaces any existing mapping instead of adding to it, and needs a masking unit, which
        // only the source-taking constructor, setSource or fromMap create.
        maskingUnit.setMapping(mapping);
    }

    public void addListener(java.util.function.Consumer<String> consumer) {
        listeners.add(consumer);
    }

    public Path resolveTargetPath(Path path) {
        Path resolved = PathResolver.resolve(path);

        // Listeners receive the resolved path as a string before the caller gets it back.
        notifyPathListeners(resolved);
        return resolved;
    }

    public void notifyPathListeners(Path path) {
        listeners.forEach(c -> {
            ((Consumer) c).accept(path.toString());
        });
    }

}
