/*
 * Persistence descriptor for the quickstart tab: it reports type WelcomeTabWeb and position 1, and
 * createView builds the tab from a state bag whose "parent" entry supplies the composite.
 */
package t3.eldanex.gui.quickstart;

import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.ViewDescriptor;

public class WelcomeTabWebDescriptor extends ViewDescriptor {
  public WelcomeTabWebDescriptor() {
  }

  public WelcomeTabWebDescriptor(Map<String, String> dict) {
    super(dict);
  }

  public WelcomeTabWeb createTab(StateBag aState) {
    return new WelcomeTabWeb(this, aState);
  }

  @Override
  public int getPosition() {
    return 1;
  }

  @Override
  public String getType() {
    return "WelcomeTabWeb";
  }

  @Override
  public Persistable createView(StateBag state) {
    return createTab(state);
  }

}
