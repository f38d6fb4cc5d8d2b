/*
 * Holds one integer setting, which starts from DataMaskingDefaults.sampleCount, and stores or
 * restores it under the key showFirstCharsValue.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class ShowFirstCharsInfo implements DMConfigurationInfo {

	int showFirstCharsValue = DataMaskingDefaults.sampleCount;

	public int getShowFirstCharsValue() {
		return showFirstCharsValue;
	}

	public void setShowFirstCharsValue(int showFirstCharsValue) {
		this.showFirstCharsValue = showFirstCharsValue;
	}
	
	@Override
	public void fromMap(Map m) {
		Object sfcv = m.get("showFirstCharsValue");
		
		// A missing key keeps the current value; a non-Integer value throws ClassCastException.
		if(sfcv != null) {
			setShowFirstCharsValue((int) sfcv);
		}
	}

	@Override
	public void toMap(Map m) {
		m.put("showFirstCharsValue", getShowFirstCharsValue());
	}
}
