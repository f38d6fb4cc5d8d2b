/*
 * Holds one integer setting that starts at 100 and maps it under the key randomFactor, a key that
 * differs from the field name.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

public class NegateBoolValInfo implements DMConfigurationInfo {
	
	int randomnessFactor = 100;

	
	public int getRandomnessFactor() {
		return randomnessFactor;
	}

	/**
	 * Returns this so that setter calls can be chained.
	 */
	public NegateBoolValInfo setRandomnessFactor(int randomnessFactor) {
		this.randomnessFactor = randomnessFactor;
		return this;
	}

	@Override
	public void toMap(Map m) {
		m.put("randomFactor", getRandomnessFactor());
	}

	@Override
	public void fromMap(Map m) {
		Object rf = m.get("randomFactor");
		if(rf != null) {
			setRandomnessFactor((int) rf);
		}
	}

}
