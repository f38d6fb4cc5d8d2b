/*
 * Holds a lower date, an upper date and a time zone ID, all initialized from DataMaskingDefaults,
 * and converts them to and from a map. Dates are written as Date.toString text and parsed back
 * with the pattern E MMM dd HH:mm:ss Z yyyy in English. When the map holds a zone ID, the parser
 * is set to that zone first.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class RandomDateInfo implements DMConfigurationInfo {
	
	Date randomInfDate = DataMaskingDefaults.startDate;
	Date randomSupDate = DataMaskingDefaults.endDate;
	String timezoneRandomDate = DataMaskingDefaults.timeZoneName;

	public Date getRandomInfDate() {
		return randomInfDate;
	}

	public void setRandomInfDate(Date randomInfDate) {
		this.randomInfDate = randomInfDate;
	}

	public Date getRandomSupDate() {
		return randomSupDate;
	}

	public void setRandomSupDate(Date randomSupDate) {
		this.randomSupDate = randomSupDate;
	}

	public String getTimezoneRandomDate() {
		return timezoneRandomDate;
	}

	public void setTimezoneRandomDate(String timezoneRandomDate) {
		this.timezoneRandomDate = timezoneRandomDate;
	}
	
	@Override
	public void fromMap(Map m) {
		Object inf = m.get("randomInfDate");
		Object sup = m.get("randomSupDate");
		Object tz = m.get("timezoneRandomDate");
		
		// A new formatter is made on each call because SimpleDateFormat keeps mutable parsing
		// state.
		SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		
		// The zone only configures the parser, and the timezoneRandomDate field is not set from
		// the map here; an unknown ID gives GMT.
		if(tz != null) {
			sdf.setTimeZone(TimeZone.getTimeZone((String) tz));
		}
		
		// Each date is parsed on its own: a failure is logged and leaves that date unchanged,
		// while the other date can still be set.
		if(inf != null) {
			try {				
				setRandomInfDate(sdf.parse((String) inf));				
			} catch(ParseException e) {
				Logger.error(e);
			}
		}
		
		if(sup != null) {
			try {
				setRandomSupDate(sdf.parse((String) sup));
			} catch(ParseException e) {
				Logger.error(e);
			}
		}
		

	}

	@Override
	public void toMap(Map m) {
		// Both dates must be non-null here, because toString is called on each of them.
		m.put("randomInfDate", getRandomInfDate().toString());
		m.put("randomSupDate", getRandomSupDate().toString());
		m.put("timezoneRandomDate", getTimezoneRandomDate());
	}
	
	
}
