/*
 * Describes a SQL file export. Its SqlOptions, such as table name and dialect, configure a
 * SqlPreviewWriter that FormattedExportUnit uses as the formatter. The options are nested under
 * their own key when saved and rebuilt on restore. Units of this format require the SQL export
 * feature, as ExportUnit.getRequiredFeatures reports.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.executors.formatters.Formatter;
import t3.utils.importexport.tasks.executors.formatters.SqlPreviewWriter;

public class SqlExportUnit extends FormattedExportUnit {

    private SqlOptions sqlOptions;

    public SqlExportUnit() {
        super(ExportFormat.SQL);
        // Created here so the factory can fill in the table name and dialect right after
        // construction.
        sqlOptions = new SqlOptions();
    }

    public SqlExportUnit(ExportSource exportSource, ExportTargetSpec target, SqlOptions options) {
        super(exportSource, target, ExportFormat.SQL);
        this.sqlOptions = options;
    }

    public SqlOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public Formatter createFormatter() {
        // Needs a source; the label joins the source type and display name, so a source shown as
        // orders yields its type followed by ": orders".
        String fileName = getSource().getSourceType() + ": " + getSource().getDisplayName();
        return new SqlPreviewWriter(fileName, sqlOptions);
    }

    @Override
    public String getFileExtension() {
        return ".sql";
    }

    @Override
    protected Document getUnitSpecificDetails() {
        // TODO: Are details required for this block?
        return null;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("sqlOptions", sqlOptions.toMap());

        return m;
    }

    public static SqlExportUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {
        // Expects the nested map that toMap writes under "sqlOptions".
        return new SqlExportUnit(exportSource, target, SqlOptions.fromMap((Map) m.get("sqlOptions")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlExportUnit that = (SqlExportUnit) o;
        // Beyond the base fields, equality of the options decides.
        return Objects.equals(sqlOptions, that.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }

}
