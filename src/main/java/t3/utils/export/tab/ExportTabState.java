package t3.utils.export.tab;

import java.util.Map;

import t3.utils.state.ComponentState;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;

/**
 * The saved state of an export tab: task name, options, units and the unsaved flag. Version 1
 * kept the default path and file name as loose keys.
 */
public class ExportTabState extends ComponentState {

    public ExportTabState() {
    }

    public ExportTabState(Map<String, Object> values) {
        super(values);
    }

    @Override
    public String getType() {
        return "ExportTab";
    }

    @Override
    public int getVersion() {
        Object version = get("version");
        // A state without an integer version counts as version 2. Only a state that stores 1 is
        // read with the older keys.
        return version instanceof Integer ? (Integer) version : 2;
    }

    @Override
    public Persistable createPersistable(StateBag bag) {
        return new ExportTab(this, bag);
    }
}
