/*
 * Builds a default export unit for a requested format from a source, filling in only the settings
 * that the request or source determine. Calling setSource also gives each unit its masking unit.
 */
package t3.utils.export.unit;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;

public class ExportUnitFactory {

    public static ExportUnit create(ExportSource exportSource, ExportRequest request)  {
        switch(request.getFormat()) {
            // create default unit
            case JSON:
                JsonExportUnit eu = new JsonExportUnit();
                eu.setSource(exportSource);
                return eu;

            case CSV:
                CsvExportUnit eu2 = new CsvExportUnit();
                eu2.setSource(exportSource);
                return eu2;

            case MONGODUMP:
                MongoDumpUnit dumpUnit = new MongoDumpUnit();
                dumpUnit.setSource(exportSource);
                return dumpUnit;

            case SQL:
                SqlExportUnit unit = new SqlExportUnit();
                unit.setSource(exportSource);
                SqlOptions sqlOptions = unit.getSqlOptions();
                // SQL units take their table name from the source and adopt the source's dialect
                // only when it reports one, keeping the default otherwise.
                sqlOptions.tableName = exportSource.getTableName();
                if (exportSource.getSourceDialect() != null) {
                    sqlOptions.sqlFormat = exportSource.getSourceDialect();
                }
                return unit;

            case COLLECTION:
                CollectionExportUnit result = new CollectionExportUnit();
                result.setSource(exportSource);
                // Only collection exports get a target here, built from the request's target path;
                // other formats leave the target unset.
                ExportTargetSpec target = new ExportTargetSpec(request.getTargetPath());
                result.setTarget(target);

            	return result;

            default:
                // Reached for any format without a case above.
                throw new IllegalStateException("Export unit creation for " + request.getFormat() + " undefined.");

        }
    }

}
