/*
 * Mutable static settings with starting values, shared by every user of the class. When the class
 * initializes, startDate and createdDate take the current time, endDate is one year after
 * startDate, and timeZoneName is the display name of the default time zone at that moment.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataMaskingDefaults {
	
	public static int sampleCount = 0;
	
	public static int sampleOffset = 0;
	
	public static String lastSourceName = "";
	
	public static String lastTargetName = "";
	
	public static String lastFilter = "";
	
	public static double lastRatio = 0;
	
	public static boolean verbose = false;
	
	public static boolean dryRun = false;
	
	public static int retryCount = 0;
	
	public static int pageSize = 100;
	
	public static int batchSize = 100;
	
	public static boolean sorted = false;
	
	public static int sortColumn = 0;
	
	public static int maxRows = 100;
	
	public static int maxColumns = 100;
	
	public static boolean enabledByDefault = true;
	
	public static final int DEFAULT_LIMIT = 100;
	
	public static Date startDate = now();
	
	/**
	 * This relies on startDate being declared above, because static fields are initialized in text
	 * order.
	 */
	public static Date endDate = oneYearLater();
	
	public static String timeZoneName = TimeZone.getDefault().getDisplayName();
	
	public static Date createdDate = now();
	
	private static Date now() {	
		return new Date();
	}
	
	private static Date oneYearLater() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}
	
}
