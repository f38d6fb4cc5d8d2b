/*
 * Holds the settings for one numeric masking mode, a boolean flag and three integers, and copies
 * them to and from a raw map. The map keys are the field names. Passing toMap output to fromMap on
 * another instance restores every field. MaskingConfig creates instances by reflection and then
 * fills them through fromMap.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class AddNumericValueInfo implements DMConfigurationInfo {

	/**
	 * These initializers read the DataMaskingDefaults static fields each time an instance is
	 * constructed, so later changes to those fields affect only instances created afterwards.
	 */
	boolean useAddFixedPercentage = DataMaskingDefaults.dryRun;
	int addRandomPercentage1 = DataMaskingDefaults.retryCount;
	int addRandomPercentage2 = DataMaskingDefaults.pageSize;
	int addFixedPercentage = DataMaskingDefaults.batchSize;
	
	public boolean isUseAddFixedPercentage() {
		return useAddFixedPercentage;
	}
	public void setUseAddFixedPercentage(boolean useAddFixedPercentage) {
		this.useAddFixedPercentage = useAddFixedPercentage;
	}
	public int getAddRandomPercentage1() {
		return addRandomPercentage1;
	}
	public void setAddRandomPercentage1(int addRandomPercentage1) {
		this.addRandomPercentage1 = addRandomPercentage1;
	}
	public int getAddRandomPercentage2() {
		return addRandomPercentage2;
	}
	public void setAddRandomPercentage2(int addRandomPercentage2) {
		this.addRandomPercentage2 = addRandomPercentage2;
	}
	public int getAddFixedPercentage() {
		return addFixedPercentage;
	}
	public void setAddFixedPercentage(int addFixedPercentage) {
		this.addFixedPercentage = addFixedPercentage;
	}

	@Override
	public void fromMap(Map m) {
		// Each key is looked up on its own; a missing key or a null value leaves that field at its
		// current value.
		Object uaf = m.get("useAddFixedPercentage");
		Object ar1 = m.get("addRandomPercentage1");
		Object ar2 = m.get("addRandomPercentage2");
		Object af = m.get("addFixedPercentage");
		
		// The casts unbox a Boolean or an Integer; a value of another type, such as a Long, throws
		// ClassCastException, and the fields after it stay unset.
		if(uaf != null) setUseAddFixedPercentage((boolean) uaf);
		if(ar1 != null) setAddRandomPercentage1((int) ar1);
		if(ar2 != null) setAddRandomPercentage2((int) ar2);
		if(af != null) setAddFixedPercentage((int) af);
		
	}

	@Override
	public void toMap(Map m) {
		// Writes, boxed, the same four keys that fromMap reads.
		m.put("useAddFixedPercentage", isUseAddFixedPercentage());
		m.put("addRandomPercentage1", getAddRandomPercentage1());
		m.put("addRandomPercentage2", getAddRandomPercentage2());
		m.put("addFixedPercentage", getAddFixedPercentage());
	}

}
