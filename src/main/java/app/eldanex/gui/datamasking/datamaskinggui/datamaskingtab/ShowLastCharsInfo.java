/*
 * Holds one integer setting, which starts from DataMaskingDefaults.sampleOffset, and stores or
 * restores it under the key showLastCharsValue.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class ShowLastCharsInfo implements DMConfigurationInfo {
		
	int showLastCharsValue = DataMaskingDefaults.sampleOffset;

	public int getShowLastCharsValue() {
		return showLastCharsValue;
	}

	public void setShowLastCharsValue(int showLastCharsValue) {
		this.showLastCharsValue = showLastCharsValue;
	}
	
	@Override
	public void fromMap(Map m) {
		Object slcv = m.get("showLastCharsValue");
		
		// A missing key keeps the current value; a non-Integer value throws ClassCastException.
		if(slcv != null) {
			setShowLastCharsValue((int) slcv);
		}
	}

	@Override
	public void toMap(Map m) {
		m.put("showLastCharsValue", getShowLastCharsValue());	
	}
}
