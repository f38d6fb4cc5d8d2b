package t3.utils.export.tab;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved form of one unit of an export tab: the unit, its number, and whether its page was
 * open and selected.
 */
class UnitState {

    final Map unitMap;
    final int unitNumber;
    final boolean sourceOpen;
    final boolean selected;

    UnitState(Map unitMap, int unitNumber, boolean sourceOpen, boolean selected) {
        this.unitMap = unitMap;
        this.unitNumber = unitNumber;
        this.sourceOpen = sourceOpen;
        this.selected = selected;
    }

    /**
     * The keys here must match the ones fromMap reads.
     */
    Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("unit", unitMap);
        m.put("number", unitNumber);
        m.put("open", sourceOpen);
        m.put("selected", selected);
        return m;
    }

    static UnitState fromMap(Map<String, Object> m) {
        // A missing open or selected key reads as false. A missing number fails when the null
        // Integer is unboxed into int.
        return new UnitState((Map) m.get("unit"), (Integer) m.get("number"), Boolean.TRUE.equals(m.get("open")), Boolean.TRUE.equals(m.get("selected")));
    }
}
