/*
 * Saved state for a DatabaseInfoBar, a map of values with version 1 and type "DatabaseInfoBar",
 * which rebuilds the bar through its package-private memento constructor.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.PersistedState;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;

public class DatabaseInfoBarMemento extends PersistedState {

  public DatabaseInfoBarMemento() {
  }

  public DatabaseInfoBarMemento(final Map map) {
    super(map);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "DatabaseInfoBar";
  }

  public DatabaseInfoBar createComponent(StateBag stateBag) {
    return new DatabaseInfoBar(this, stateBag);
  }

  @Override
  public Persistable createPersistable(StateBag stateBag) {
    return createComponent(stateBag);
  }

}
