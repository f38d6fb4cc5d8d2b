/*
 * Holds a pattern string and a flags string, both initialized from DataMaskingDefaults, and stores
 * or restores them under the keys patternValue and flagsValue.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class RegexValueInfo implements DMConfigurationInfo {
	
	private String patternValue = DataMaskingDefaults.lastTargetName;
	private String flagsValue = DataMaskingDefaults.lastFilter;

	public String getPatternValue() {
		return patternValue;
	}

	public void setPatternValue(String patternValue) {
		this.patternValue = patternValue;
	}

	public String getFlagsValue() {
		return flagsValue;
	}

	/**
	 * Unlike setPatternValue, this setter returns this so that calls can be chained.
	 */
	public RegexValueInfo setFlagsValue(String flagsValue) {
		this.flagsValue = flagsValue;
		return this;
	}
	
	@Override
	public void fromMap(Map m) {
		Object pv = m.get("patternValue");
		Object fv = m.get("flagsValue");
		// Each key is applied only if present, so a map with only one key updates only one field.
		if(pv != null) {
			setPatternValue((String) pv);
		}
		
		if(fv != null) {
			setFlagsValue((String) fv);
		}
		
	}

	@Override
	public void toMap(Map m) {
		m.put("patternValue", getPatternValue());
		m.put("flagsValue", getFlagsValue());
	}
	
}
