package t3.utils.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.export.unit.ExportUnit;

/**
 * An export task: its units and the options they share. The id tells one run of the same task
 * from another.
 */
public class ExportModel {

    private UUID id = UUID.randomUUID();
    private ExportOptions options;
    private List<ExportUnit> units;

    public ExportModel(ExportOptions options, List<ExportUnit> units) {
        this.options = options;
        // The list is copied, so later changes to the caller's list do not reach the model.
        // getUnits returns the model's own list.
        this.units = new ArrayList<>(units);
    }

    public UUID getId() {
        return id;
    }

    public ExportOptions getOptions() {
        return options;
    }

    public void setOptions(ExportOptions options) {
        this.options = options;
    }

    public List<ExportUnit> getUnits() {
        return units;
    }

    public void setUnits(List<ExportUnit> units) {
        this.units = new ArrayList<>(units);
    }

    /** Gives the model and every unit new ids, so the copy runs apart from the original. */
    public void regenerateIds() {
        id = UUID.randomUUID();
        units.forEach(ExportUnit::regenerateId);
    }

    /** A deep copy, made through the saved form of the units and options. */
    public ExportModel copy() {
        // The copy keeps the same model and unit ids. Call regenerateIds for it to run apart from
        // the original.
        return fromMap(toMap());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id.toString());
        m.put("options", options.toMap());
        List<Map> list = new ArrayList<>();
        units.forEach(u -> list.add(u.toMap()));
        m.put("units", list);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ExportModel fromMap(Map<String, Object> m) {
        List<ExportUnit> units = new ArrayList<>();
        ((List<Map>) m.get("units")).forEach(u -> units.add(ExportUnit.fromMap(u)));
        ExportModel model = new ExportModel(ExportOptions.fromMap((Map<String, Object>) m.get("options")), units);
        model.id = UUID.fromString((String) m.get("id"));
        return model;
    }
}
