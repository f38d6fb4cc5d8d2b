/*
 * Persisted state of type "IndexTab", version 1, that makes index editor tabs: createPersistable
 * delegates to createTab, which builds a new IndexEditor from the given state bag and this
 * factory.
 */
package t3.eldanex.gui.index;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;

public class IndexTabFactory extends PersistedState {

	
	public IndexTabFactory() {}
	
	public IndexTabFactory(Map<String, String> states) {
		super(states);
	}
	
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "IndexTab";
	}

	public IndexEditor createTab(StateBag statebags) {
		return new IndexEditor(this, statebags);
	}
	
	@Override
	public Persistable createPersistable(StateBag states) {
		return createTab(states);
	}
	
}
