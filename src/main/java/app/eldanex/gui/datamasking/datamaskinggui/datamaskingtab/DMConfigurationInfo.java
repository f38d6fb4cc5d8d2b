/*
 * Contract for settings objects that write their state into a raw map and read it back from one.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;


public interface DMConfigurationInfo extends ConfigInfo {
	
	public void toMap(Map m);
	public void fromMap(Map m);
	
}
