/*
 * Keeps one boolean setting, which starts from DataMaskingDefaults.enabledByDefault, and stores or
 * restores it under the key booleanSubstitutionVal.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class BooleanSubstitutionInfo implements DMConfigurationInfo {

	boolean booleanSubstitutionVal = DataMaskingDefaults.enabledByDefault;

	public boolean getBooleanSubstitutionVal() {
		return booleanSubstitutionVal;
	}

	public void setBooleanSubstitutionVal(boolean booleanSubstitutionVal) {
		this.booleanSubstitutionVal = booleanSubstitutionVal;
	}

	@Override
	public void fromMap(Map m) {
		Object bs = m.get("booleanSubstitutionVal");
		
		// A missing key keeps the current value; a value that is not a Boolean makes the cast
		// throw ClassCastException.
		if(bs != null) {
			setBooleanSubstitutionVal((boolean) bs);
		}
	}

	@Override
	public void toMap(Map m) {
		m.put("booleanSubstitutionVal", getBooleanSubstitutionVal());
	}
	
	
}
