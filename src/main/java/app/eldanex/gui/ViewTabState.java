/*
 * Persisted state map for a view tab, typed ViewTab at schema version 1. Its create method hands
 * itself and the StateBag to ViewTab's restoring constructor, which expects parent, appWindow and
 * tabItem in the bag.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.StateMap;

public class ViewTabState extends StateMap {
    public ViewTabState() {
    }

    public ViewTabState(Map<String, Object> map) {
        super(map);
    }

    @Override
    public int getSchemaVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ViewTab";
    }

    public ViewTab createTab(StateBag bag) {
        return new ViewTab(this, bag);
    }

    @Override
    public Persistable create(StateBag bag) {
        return createTab(bag);
    }
}
