/*
 * Holds the settings for one numeric masking mode, a boolean flag and three integers, and copies
 * them to and from a raw map. The map keys are the field names, so toMap output passed back to
 * fromMap restores every field. Its layout matches AddNumericValueInfo, but its keys and its
 * default sources differ.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class SubtractNumericValueInfo implements DMConfigurationInfo {
	
	/**
	 * The initial values come from the DataMaskingDefaults fields sorted, sortColumn, maxRows and
	 * maxColumns, which are read when each instance is constructed.
	 */
	boolean useSubtractFixedPercentage = DataMaskingDefaults.sorted;
	int subtractRandomPercentage1 = DataMaskingDefaults.sortColumn;
	int subtractRandomPercentage2 = DataMaskingDefaults.maxRows;
	int subtractFixedPercentage = DataMaskingDefaults.maxColumns;
	
	public boolean isUseSubtractFixedPercentage() {
		return useSubtractFixedPercentage;
	}
	
	
	public int getSubtractRandomPercentage1() {
		return subtractRandomPercentage1;
	}
	public int getSubtractRandomPercentage2() {
		return subtractRandomPercentage2;
	}
	public int getSubtractFixedPercentage() {
		return subtractFixedPercentage;
	}
	public void setUseSubtractFixedPercentage(boolean useSubtractFixedPercentage) {
		this.useSubtractFixedPercentage = useSubtractFixedPercentage;
	}
	public void setSubtractRandomPercentage1(int subtractRandomPercentage1) {
		this.subtractRandomPercentage1 = subtractRandomPercentage1;
	}
	public void setSubtractRandomPercentage2(int subtractRandomPercentage2) {
		this.subtractRandomPercentage2 = subtractRandomPercentage2;
	}
	public void setSubtractFixedPercentage(int subtractFixedPercentage) {
		this.subtractFixedPercentage = subtractFixedPercentage;
	}

	@Override
	public void fromMap(Map m) {
		// All four values are read first, and each is then applied only if it is non-null, so a
		// partial map changes only the keys it contains.
		Object usfp = m.get("useSubtractFixedPercentage");
		Object srp1 = m.get("subtractRandomPercentage1");
		Object srp2 = m.get("subtractRandomPercentage2");
		Object sfp = m.get("subtractFixedPercentage");
		
		// The casts unbox a Boolean or an Integer; any other type throws ClassCastException, and
		// the fields after it stay unset.
		if(usfp != null) setUseSubtractFixedPercentage((boolean) usfp);
		if(srp1 != null) setSubtractRandomPercentage1((int) srp1);
		if(srp2 != null) setSubtractRandomPercentage2((int) srp2);
		if(sfp != null) setSubtractFixedPercentage((int) sfp);
		
	}

	@Override
	public void toMap(Map m) {
		// Writes the same four keys that fromMap reads.
		m.put("useSubtractFixedPercentage", isUseSubtractFixedPercentage());
		m.put("subtractRandomPercentage1", getSubtractRandomPercentage1());
		m.put("subtractRandomPercentage2", getSubtractRandomPercentage2());
		m.put("subtractFixedPercentage", getSubtractFixedPercentage());
	}
}
