/*
 * Holds one date setting, which starts from DataMaskingDefaults.createdDate. It writes the date to
 * a map as Date.toString text and parses it back with an English-locale SimpleDateFormat.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class FixedDateInfo implements DMConfigurationInfo {
	
	Date fixedDate = DataMaskingDefaults.createdDate;
	
	public Date getFixedDate() {
		return fixedDate;
	}
	
	public void setFixedDate(Date fixedDate) {
		this.fixedDate = fixedDate;
	}
	
	@Override
	public void fromMap(Map m) {
		Object fd = m.get("fixedDate");
		// This key is written by RandomDateInfo and not by this class's toMap; when it is absent,
		// parsing uses the default time zone.
		Object tz = m.get("timezoneRandomDate");
		SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		
		if(tz != null) {
			sdf.setTimeZone(TimeZone.getTimeZone((String) tz));
		}
		
		if(fd != null) {
			// Text that fails to parse is logged, and the previous date is kept.
			try {				
				setFixedDate(sdf.parse((String) fd));
			} catch(ParseException e) {
				Logger.error(e);
			}
		}

	}

	@Override
	public void toMap(Map m) {
		m.put("fixedDate", getFixedDate().toString());
	}
}
