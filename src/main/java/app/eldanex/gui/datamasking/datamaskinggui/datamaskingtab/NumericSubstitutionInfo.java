/*
 * Holds one double setting, which starts from DataMaskingDefaults.lastRatio, and stores or
 * restores it under the key numericSubstitutionValue.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class NumericSubstitutionInfo implements DMConfigurationInfo {

	double numericSubstitutionValue = DataMaskingDefaults.lastRatio;

	public double getNumericSubstitutionValue() {
		return numericSubstitutionValue;
	}

	public void setNumericSubstitutionValue(double numericSubstitutionValue) {
		this.numericSubstitutionValue = numericSubstitutionValue;
	}

	@Override
	public void fromMap(Map m) {
		Object nsv = m.get("numericSubstitutionValue");
		
		if(nsv != null) {
			// The cast requires a Double; an Integer stored under this key throws
			// ClassCastException.
			setNumericSubstitutionValue((double) nsv);
		}
	}

	@Override
	public void toMap(Map m) {
		m.put("numericSubstitutionValue", getNumericSubstitutionValue());
	}
	
}
