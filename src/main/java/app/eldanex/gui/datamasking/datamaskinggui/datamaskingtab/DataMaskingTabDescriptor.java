/*
 * Persistence descriptor for the data masking tab. It reports the type "DataMaskingTab", version 1
 * and the DATA_MASKING feature, and createPersistable builds a DataMaskingTab from this descriptor
 * and the given state bag.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

import mongo.utils.Feature;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.persistence.StateDescriptor;

public class DataMaskingTabDescriptor extends StateDescriptor {

  public DataMaskingTabDescriptor () {
    super();
  }

  public DataMaskingTabDescriptor (Map map) {
    super(map);
  }

  @Override
  public int getVersion () {
    return 1;
  }

  @Override
  public String getType () {
    return "DataMaskingTab";
  }

  @Override
  public Feature getFeature() {
    return Feature.DATA_MASKING;
  }

  @Override
  public Persistable createPersistable (StateBag bag) {
    return new DataMaskingTab(this, bag);
  }

}
