/*
 * Persisted form of a JSON import tab, tagged with type JSONImportTab and version 1;
 * createPersistable rebuilds the tab by handing this state and the state bag to the tab's state
 * constructor.
 */
package t3.utils.export.csvimport;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;

public class JsonImportTabState extends PersistedState {
    
    public JsonImportTabState() {
    }
    
    public JsonImportTabState(Map<String, Object> json) {
        super(json);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "JSONImportTab";
    }

    public JsonImportTab createTab(StateBag stateBag) {
        return new JsonImportTab(this, stateBag);
    }

    @Override
    public Persistable createPersistable(StateBag stateBag) {
        return createTab(stateBag);
    }

}
