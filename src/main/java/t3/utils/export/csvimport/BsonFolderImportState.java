/*
 * Holds a tab's saved settings as a State map and rebuilds the matching BsonFolderImportTab from
 * them: createView hands off to createTab, which passes this state and the StateBag to the tab's
 * restoring constructor.
 */
package t3.utils.export.csvimport;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.State;
import t3.utils.state.StateBag;

public class BsonFolderImportState extends State {

    public BsonFolderImportState() {
    }

    public BsonFolderImportState(final Map<String, Object> map) {
        super(map);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonFolderImportTab";
    }
    
    public BsonFolderImportTab createTab(final StateBag bag) {
    	return new BsonFolderImportTab(this, bag);
    }

    @Override
    public Persistable createView(final StateBag bag) {
    	return createTab(bag);
    }
}
