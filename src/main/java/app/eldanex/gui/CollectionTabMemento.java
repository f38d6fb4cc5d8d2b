/*
 * Saved state of a collection tab, tagged with the type "CollectionTab" and version 2; that
 * version makes CollectionTab read the read-only lock back. createTab makes a new CollectionTab
 * from this memento and the widgets found in the bag.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.StateMemento;

public class CollectionTabMemento extends StateMemento {

  public CollectionTabMemento() {
    // default constructor
  }

  public CollectionTabMemento(final Map state) {
    super(state);
  }

  @Override
  public int getVersion() {
    final int version = 2;
    return version;
  }

  @Override
  public String getType() {
    final String type = "CollectionTab";
    return type;
  }

  public CollectionTab newCollectionTab(final StateBag bag) {
    return new CollectionTab(this, bag);
  }

  @Override
  public Persistable createTab(final StateBag bag) {
    return newCollectionTab(bag);
  }
}
