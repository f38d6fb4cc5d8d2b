/*
 * Holds one string setting, which starts from DataMaskingDefaults.lastSourceName, and stores or
 * restores it under the key substitutionStringValue.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class SubstitutionStringInfo implements DMConfigurationInfo {

	String substitutionStringValue = DataMaskingDefaults.lastSourceName;

	public String getSubstitutionStringValue() {
		return substitutionStringValue;
	}

	public void setSubstitutionStringValue(String substitutionStringValue) {
		this.substitutionStringValue = substitutionStringValue;
	}

	@Override
	public void fromMap(Map m) {
		Object ssv = m.get("substitutionStringValue");
		
		// A missing key or a null value keeps the current string; a non-String value throws
		// ClassCastException.
		if(ssv != null) {
			setSubstitutionStringValue((String) ssv);
		}
	}

	@Override
	public void toMap(Map m) {
		m.put("substitutionStringValue", getSubstitutionStringValue());
	}
}
