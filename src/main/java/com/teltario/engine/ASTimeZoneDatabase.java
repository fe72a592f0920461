/*
 * Loads a JSON asset of time zones, matches the device's default TimeZone to one of its zone ids,
 * and works out that zone's DST start and end rules. loadDatabase reads and parses the asset, then
 * parseTimeZoneDatabase fills parallel id and label lists plus lookup maps. getAsusTimeZoneID and
 * getTimeZoneDisplayName return false or "" until a load has set database and appStrings.
 * getSystemTimeZoneInfo chains the zone match with the hour-by-hour DST scan in
 * getDSTStartEndInfo. Results come back through public mutable fields on one shared singleton, and
 * each call overwrites the fields of the previous one.
 */
package com.teltario.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ASTimeZoneDatabase
{
	/**
	 * Root object of the asset. It stays null until loadDatabase parses it, and the lookups treat
	 * null as not loaded.
	 */
	private JSONObject database = null;
	/**
	 * This and the three sections below are taken from database by parseTimeZoneDatabase, which
	 * fails if any one of them is absent.
	 */
	private JSONObject timeZones = null;
    private JSONObject dstTimeZones = null;
    private JSONObject dstOffsets = null;
	/**
	 * Keyed by zone id; each value is the label text that is parsed for offset, city and region.
	 * It is set back to null when parsing throws.
	 */
	private JSONObject appStrings = null;
	/**
	 * zoneIds and zoneNames are parallel lists: index i of each describes the same zone, in the
	 * key order of the app section.
	 */
	public ArrayList zoneIds = new ArrayList();
	public ArrayList zoneNames = new ArrayList();
    /**
     * Offset key to zone id, read from the timezones section; getAsusTimeZoneID looks it up with
     * the negated raw offset in minutes.
     */
    public HashMap defaultZones = new HashMap();
    public HashMap dstDefaultZones = new HashMap();
    /**
     * Per-zone string from timezones_dst_offset, copied into each ASTimeZone by getTimeZoneList;
     * an id may have no entry.
     */
    public HashMap dstOffsetMap = new HashMap();
	/**
	 * Holds the unparsed app-section value for each zone id, whereas zoneNames holds the formatted
	 * label.
	 */
	public HashMap appNames = new HashMap();
	
	/**
	 * Set true before the asset is read and reset to false on any failure, so it ends true only
	 * after a full successful load.
	 */
	public boolean loaded = false;
	/**
	 * Filled by getSystemTimeZoneInfo from the match and the DST scan; systemUseDst is "1" or "0",
	 * and an empty string means nothing was found.
	 */
	public String systemZoneId = "";
	public String systemZoneName = "";
	public String systemUseDst = "";
	public String dstStartMonth = "";
	public String dstStartWeek = "";
	public String dstStartWeekday = "";
	public String dstStartHour = "";
	public String dstEndMonth = "";
	public String dstEndWeek = "";
	public String dstEndWeekday = "";
	public String dstEndHour = "";
	
	/**
	 * Output of the last getAsusTimeZoneID call, cleared at its start; asusZoneName stays empty
	 * when the id comes from the default-offset maps.
	 */
	public String asusZoneId = "";
	public String asusZoneName = "";
	public String asusUseDst = "";
	
	/**
	 * Output of getDSTStartEndInfo: the formatted instants of the start and end transitions and
	 * the month, week, weekday and hour of each, as decimal strings.
	 */
	public boolean dstStartFound = false;
	public boolean dstEndFound = false;
	public String dstStartTime = "";
	public String dstEndTime = "";
	public String dstStartMonthValue = "";
	public String dstStartWeekValue = "";
	public String dstStartWeekdayValue = "";
	public String dstStartHourValue = "";
	public String dstEndMonthValue = "";
	public String dstEndWeekValue = "";
	public String dstEndWeekdayValue = "";
	public String dstEndHourValue = "";
	
	/**
	 * Created eagerly; with a private constructor, getInstance is the only way to reach it.
	 */
	private static ASTimeZoneDatabase instance = new ASTimeZoneDatabase();	

	private ASTimeZoneDatabase()
	{
	}

	public static ASTimeZoneDatabase getInstance()
	{
		return instance;
	}

	/**
	 * Orders strings by String.compareTo, i.e. lexicographically by UTF-16 code unit.
	 */
	public Comparator stringComparator = new Comparator<String>()
	{
		@Override
		public int compare(String lhs, String rhs) 
		{
			return lhs.compareTo(rhs);
		}
	};	
	
	/**
	 * Splits the already parsed database into its sections and refills the lists and maps. Returns
	 * false if context or database is null, if a section is absent, or if copying throws.
	 */
	private boolean parseTimeZoneDatabase(Context context)
	{
		if (context == null)
		{
			return false;
		}
		
		try
		{
			if (database == null)
			{
				return false;
			}
			
			timeZones = database.optJSONObject("timezones");
			if (timeZones == null)
			{
				return false;
			}
            dstTimeZones = database.optJSONObject("timezones_dst");
            if (dstTimeZones == null)
            {
                return false;
            }
            dstOffsets = database.optJSONObject("timezones_dst_offset");
            if (dstOffsets == null)
            {
                return false;
            }
			appStrings = database.optJSONObject("app");
			if (appStrings == null)
			{
				return false;
			}

			// City and region texts are read through this separate configuration context, while
			// their resource ids are looked up through context itself.
			Configuration conf = new Configuration();
			conf.setLocale(new Locale("en_US"));
			Context DSTEnglishContext = context.createConfigurationContext(conf);

			// Cleared before refilling so that a repeated load does not append duplicates; the
			// three maps below are cleared the same way.
			zoneIds.clear();
			zoneNames.clear();
			appNames.clear();
			Iterator iterator = appStrings.keys();
			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				String value = "";
				try
				{
					value = appStrings.getString(key);
					
					// Group 1 is the text in the first parentheses (offset) and group 2 the first
					// <#...#> token (city). Group 3 keeps only the last of any further
					// comma-separated tokens, because a repeated group keeps its final match.
					// Example: "(GMT+08:00) <#a#>, <#b#>" gives GMT+08:00, a, b.
					Pattern regex = Pattern.compile("\\(([^;]+?)\\)\\s*<#([^;]+?)#>(?:,\\s*<#([^;]+?)#>)*");
					Matcher regexMatcher = regex.matcher(value);
					String timezoneOffset = "";
					String timezoneCity = "";
					String timezoneRegion = "";
					// With no match, offset, city and region stay empty and the entry is still
					// added, with the label "() ".
					if (regexMatcher.find())
					{
						timezoneOffset = regexMatcher.group(1);
						timezoneCity = regexMatcher.group(2);
						if (regexMatcher.group(3) != null)
						{
							timezoneRegion = regexMatcher.group(3);
						}
					}
					
					String cityString = timezoneCity;
					// A token that names a string resource is replaced by that resource's text;
					// getIdentifier returns 0 otherwise, and the token itself is shown.
					int cityResId = context.getResources().getIdentifier(timezoneCity, "string", context.getPackageName());
					if (cityResId > 0)
					{
						cityString = DSTEnglishContext.getString(cityResId);
					}
					String timezoneName = cityString;
					if (timezoneRegion.length() > 0)
					{						
						String regionString = timezoneRegion;
						int regionResId = context.getResources().getIdentifier(timezoneRegion, "string", context.getPackageName());
						if (regionResId > 0)
						{
							regionString = DSTEnglishContext.getString(regionResId);
						}
						timezoneName = cityString + ", " + regionString;
					}

					// All three are added together so the parallel lists stay aligned; an
					// exception earlier in this entry skips every addition and only logs.
					zoneIds.add(key);
					zoneNames.add("(" + timezoneOffset + ") " + timezoneName);
					appNames.put(key, value);					
				}
				catch (Exception e)
				{
					ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase parseTimeZoneDatabase appJsonObject exception " + key + " " + value);   
				}					
			}

			defaultZones.clear();
			iterator = timeZones.keys();
			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				// Unlike the app loop, a failure here is not caught per entry: it aborts the whole
				// parse through the outer catch, which returns false.
				String value = timeZones.getString(key);
				defaultZones.put(key, value);
			}

            dstDefaultZones.clear();
            iterator = dstTimeZones.keys();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                String value = dstTimeZones.getString(key);
                dstDefaultZones.put(key, value);
            }

            dstOffsetMap.clear();
            if (dstOffsets != null)
            {
                iterator = dstOffsets.keys();
                while (iterator.hasNext())
                {
                    String key = (String) iterator.next();
                    String value = dstOffsets.getString(key);
                    dstOffsetMap.put(key, value);
                }
            }

			return true;
		}
		catch (Exception e)
		{
			// Nulling appStrings makes getAsusTimeZoneID and getTimeZoneDisplayName report not
			// loaded, even though database stays set.
			appStrings = null;
			ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase parseTimeZoneDatabase exception");
			return false;
		}	
	}

	/**
	 * Narrows the loaded zones in three phases: same GMT offset label, then same DST use, then
	 * same city. It takes the first entry of phase 3, else the default-offset maps, else phase 2,
	 * else phase 1. The result goes into the asus* fields, and the method returns true only when
	 * an id was chosen.
	 */
	public boolean getAsusTimeZoneID(TimeZone timeZone)
	{
		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase getAsusTimeZoneID");
		
		// Cleared first so a false return never leaves an earlier match in the fields.
		asusZoneId = "";
		asusZoneName = "";
		asusUseDst = "";
		
		if (timeZone == null)
		{
			return false;
		}
		
		try 
		{
			if (database == null || appStrings == null)
			{
				return false;
			}
			
			String timeZoneName = timeZone.getID();
			// The raw offset excludes DST, so a DST zone is matched by its standard-time offset.
			int timeZoneOffset = timeZone.getRawOffset();
			boolean timeZoneUseDST = timeZone.useDaylightTime();
			int timeZoneDSTOffset = timeZone.getDSTSavings();
			
			ASLog.d("ASTimeZoneDatabase", "timeZoneName = " + timeZoneName);
			ASLog.d("ASTimeZoneDatabase", "timeZoneOffset = " + timeZoneOffset);
			ASLog.d("ASTimeZoneDatabase", "timeZoneUseDST = " + timeZoneUseDST);
			ASLog.d("ASTimeZoneDatabase", "timeZoneDSTOffset = " + timeZoneDSTOffset);
			
			// Builds the text that zone labels contain. For example, 19800000 ms gives hour 5 and
			// minute 30, so "(GMT+05:30)"; -12600000 gives "(GMT-03:30)"; zero stays "(GMT)".
			String timeZoneGMT = "(GMT)";
			if (timeZoneOffset > 0)
			{
				int hour = timeZoneOffset / 1000 / 60 / 60;
				int minute = timeZoneOffset / 1000 / 60 % 60; 
				timeZoneGMT = String.format("(GMT+%02d:%02d)", hour, minute);
			}
			else if (timeZoneOffset < 0)
			{
				int hour = timeZoneOffset * -1 / 1000 / 60 / 60;
				int minute = timeZoneOffset * -1 / 1000 / 60 % 60; 
				timeZoneGMT = String.format("(GMT-%02d:%02d)", hour, minute);
			}
			
			ASLog.d("ASTimeZoneDatabase", "timeZoneGMT = " + timeZoneGMT);
								
			String timeZoneCity = "";
			try
			{
				// Only the second segment is used, with underscores turned to spaces:
				// "America/New_York" gives "New York". An id without a slash throws on index 1,
				// which is caught and leaves the city empty.
				String[] splitTimeZoneNameArray = timeZoneName.split("/");
				timeZoneCity = splitTimeZoneNameArray[1].replace("_", " ");			
			}
			catch (Exception e)
			{
			}
			
			ASLog.d("ASTimeZoneDatabase", "timeZoneCity = " + timeZoneCity);
			
			ArrayList<String> phaseIDArray1 = new ArrayList<String>();
			ArrayList<String> phaseNameArray1 = new ArrayList<String>();
			for (int i = 0; i < zoneIds.size(); i++)
			{
				String timeZoneItemID = (String) zoneIds.get(i);
				String timeZoneItemName = (String) zoneNames.get(i);
				// Plain substring test on the label, so "(GMT)" matches only labels that contain
				// exactly that text.
				if (timeZoneItemName.contains(timeZoneGMT) == true)
				{
					ASLog.d("ASTimeZoneDatabase", "Phase 1 : " + timeZoneItemID + ", " + timeZoneItemName);	
					phaseIDArray1.add(timeZoneItemID);
					phaseNameArray1.add(timeZoneItemName);
				}
			}
			
			ArrayList<String> phaseIDArray2 = new ArrayList<String>();
			ArrayList<String> phaseNameArray2 = new ArrayList<String>();
			for (int i = 0; i < phaseIDArray1.size(); i++)
			{
				String timeZoneItemID = phaseIDArray1.get(i);
				String timeZoneItemName = phaseNameArray1.get(i);
				// Ids containing "DST" are kept only when the zone observes daylight time, and all
				// other ids only when it does not.
				if (timeZoneUseDST == true)
				{
					if (timeZoneItemID.contains("DST") == true)
					{
						ASLog.d("ASTimeZoneDatabase", "Phase 2 : " + timeZoneItemID + ", " + timeZoneItemName);
						phaseIDArray2.add(timeZoneItemID);
						phaseNameArray2.add(timeZoneItemName);
					}
				}
				else
				{
					if (timeZoneItemID.contains("DST") == false)
					{
						ASLog.d("ASTimeZoneDatabase", "Phase 2 : " + timeZoneItemID + ", " + timeZoneItemName);
						phaseIDArray2.add(timeZoneItemID);
						phaseNameArray2.add(timeZoneItemName);
					}
				}				
			}
			
			ArrayList<String> phaseIDArray3 = new ArrayList<String>();
			ArrayList<String> phaseNameArray3 = new ArrayList<String>();
			for (int i = 0; i < phaseIDArray2.size(); i++)
			{
				String timeZoneItemID = phaseIDArray2.get(i);
				String timeZoneItemName = phaseNameArray2.get(i);
				boolean matchCity = false;
				// An empty city matches nothing here; only the Shanghai case below can still
				// match.
				if (timeZoneCity.length() > 0)
				{
					if (timeZoneItemName.contains(timeZoneCity) == true)
					{
						matchCity = true;
					}
				}
				// A Shanghai zone also matches labels that name Beijing.
				if (timeZoneCity.equalsIgnoreCase("Shanghai") == true)
				{
					if (timeZoneItemName.contains("Beijing") == true)
					{
						matchCity = true;
					}
				}
				if (matchCity == true)
				{
					ASLog.d("ASTimeZoneDatabase", "Phase 3 : " + timeZoneItemID + ", " + timeZoneItemName);
					phaseIDArray3.add(timeZoneItemID);
					phaseNameArray3.add(timeZoneItemName);
				}
			}
			
			// This guard repeats before each fallback so that a later source is used only when
			// every earlier one found nothing.
			if (asusZoneId.length() == 0)
			{
				if (phaseIDArray3.size() > 0)
				{
					ASLog.d("ASTimeZoneDatabase", "Use Phase 3");
					asusZoneId = phaseIDArray3.get(0);
					asusZoneName = phaseNameArray3.get(0);
					asusUseDst = timeZoneUseDST ? "1" : "0";
				}
			}

            if (asusZoneId.length() == 0)
            {
                // Key is the raw offset negated and in minutes: UTC+08:00 (28800000 ms) gives
                // "-480", and UTC-05:00 gives "300". The DST map or the plain map is used
                // depending on DST use.
                String offsetKey = String.valueOf(timeZoneOffset * -1 / 1000 / 60);
                if (timeZoneUseDST)
                {
                    String value = (String)dstDefaultZones.get(offsetKey);
                    if (value != null)
                    {
                        ASLog.d("ASTimeZoneDatabase", "Use Default DST TimeZone");
                        asusZoneId = value;
                        // The default maps supply only an id, so no label is set for it.
                        asusZoneName = "";
                        asusUseDst = timeZoneUseDST ? "1" : "0";
                    }
                }
                else
                {
                    String value = (String)defaultZones.get(offsetKey);
                    if (value != null)
                    {
                        ASLog.d("ASTimeZoneDatabase", "Use Default TimeZone");
                        asusZoneId = value;
                        asusZoneName = "";
                        asusUseDst = timeZoneUseDST ? "1" : "0";
                    }
                }
            }

			if (asusZoneId.length() == 0)
			{
				if (phaseIDArray2.size() > 0)
				{
					ASLog.d("ASTimeZoneDatabase", "Use Phase 2");
					asusZoneId = phaseIDArray2.get(0);
					asusZoneName = phaseNameArray2.get(0);
					asusUseDst = timeZoneUseDST ? "1" : "0";
				}
			}
			
			if (asusZoneId.length() == 0)
			{
				if (phaseIDArray1.size() > 0)
				{
					ASLog.d("ASTimeZoneDatabase", "Use Phase 1");
					asusZoneId = phaseIDArray1.get(0);
					asusZoneName = phaseNameArray1.get(0);
					asusUseDst = timeZoneUseDST ? "1" : "0";
				}
			}
			
			ASLog.d("ASTimeZoneDatabase", "asusTimeZoneID = " + asusZoneId);
			
			// Empty here means no phase and no default map produced an id.
			if (asusZoneId.length() == 0)
			{
				return false;
			}
			
			return true;
		} 
		catch (Exception e) 
		{
		}
		
		// Reached only after an exception in the try block.
		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase getAsusTimeZoneID exception");   
		return false;
	}
	
	/**
	 * Steps hour by hour from local midnight today for at most 732 days, looking for a DST start
	 * followed by a DST end. Returns true with all fields empty when the zone has no DST. Returns
	 * false when timeZone is null or when a start and a later end are not both found.
	 */
	public boolean getDSTStartEndInfo(TimeZone timeZone)
	{
		dstStartFound = false;
		dstEndFound = false;
		dstStartTime = "";
		dstEndTime = "";
		dstStartMonthValue = "";
		dstStartWeekValue = "";
		dstStartWeekdayValue = "";
		dstStartHourValue = "";
		dstEndMonthValue = "";
		dstEndWeekValue = "";
		dstEndWeekdayValue = "";
		dstEndHourValue = "";
		
		if (timeZone == null)
		{
			return false;
		}
		
		if (timeZone.useDaylightTime() == false)
		{
			return true;
		}

		Calendar calendar = Calendar.getInstance(timeZone);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The scan starts at midnight of the current local day in timeZone.
		calendar.set(year, month, day, 0, 0, 0);
		
		// search up to two years ahead
		long calendarMSEC1 = calendar.getTimeInMillis();
		long calendarMSEC2 = calendarMSEC1 + (long)1000 * 60 * 60 * 24 * 732;
		
		// setCalendar makes every formatter print wall time in timeZone. A parse failure on any
		// printed field falls back to the defaults set below.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		SimpleDateFormat formatter2 = new SimpleDateFormat("M");
		SimpleDateFormat formatter3 = new SimpleDateFormat("d");
		// Pinned to Locale.US so the "Sun" to "Sat" comparisons below hold whatever the default
		// locale is.
		SimpleDateFormat formatter4 = new SimpleDateFormat("E", Locale.US);
		SimpleDateFormat formatter5 = new SimpleDateFormat("H");
		
		formatter1.setCalendar(calendar);
		formatter2.setCalendar(calendar);
		formatter3.setCalendar(calendar);
		formatter4.setCalendar(calendar);
		formatter5.setCalendar(calendar);

		// State at the starting hour; each step compares with the previous hour to detect a
		// transition.
		boolean preDaylightTime = timeZone.inDaylightTime(calendar.getTime());
        int count = 0;
		while (calendarMSEC1 < calendarMSEC2)
		{
			// Advances the instant by one hour of elapsed time, so the first hour on the new side
			// of a transition is seen exactly once.
			calendar.add(Calendar.HOUR, 1);
			Date date = calendar.getTime();
			boolean daylightTime = timeZone.inDaylightTime(date); 
			if (preDaylightTime != daylightTime)
			{
				String strMonth = formatter2.format(date);
				String strDate = formatter3.format(date);
				String strDay = formatter4.format(date);
				String strHour = formatter5.format(date);
				
				int monthValue = 1;
				try 
				{
					monthValue = Integer.parseInt(strMonth);
			    } 
			    catch(Exception e) 
			    {
			    }

				// (day + 6) / 7 is the week of the month: days 1-7 give 1, 8-14 give 2, and 29-31
				// give 5.
				int weekValue = 1;
				try 
				{
					int dateValue = Integer.parseInt(strDate);
					dateValue = dateValue + 6;
					weekValue = dateValue / 7;
			    } 
			    catch(Exception e) 
			    {
			    }
				
				// Sunday is 0 through Saturday 6; an unrecognised name stays 0.
				int dayValue = 0;
				if (strDay.equalsIgnoreCase("Sun") == true)
				{
					dayValue = 0;
				}
				else if (strDay.equalsIgnoreCase("Mon") == true)
				{
					dayValue = 1;
				}
				else if (strDay.equalsIgnoreCase("Tue") == true)
				{
					dayValue = 2;
				}
				else if (strDay.equalsIgnoreCase("Wed") == true)
				{
					dayValue = 3;
				}
				else if (strDay.equalsIgnoreCase("Thu") == true)
				{
					dayValue = 4;
				}
				else if (strDay.equalsIgnoreCase("Fri") == true)
				{
					dayValue = 5;
				}
				else if (strDay.equalsIgnoreCase("Sat") == true)
				{
					dayValue = 6;
				}

				// The defaults 3 and 1 apply only when the hour text does not parse.
				int hourValue = 3;
				if (daylightTime == false)
				{
					hourValue = 1;
				}
				try
				{
					// The printed hour is the first wall hour after the change; minus 1 for a
					// start or plus 1 for an end turns it into the wall hour before the change
					// when the shift is one hour. A start first seen at 3 gives 2, and an end
					// first seen at 1 gives 2.
					hourValue = Integer.parseInt(strHour);
					if (daylightTime == true)
					{
						hourValue = hourValue - 1;
					}
					else
					{
						hourValue = hourValue + 1;
					}
				}
				catch (Exception e) 
			    {
			    }
				// An end first seen at 23 gives 24 here, and that is rewritten as hour 0 of the
				// following day.
				if (hourValue == 24) 
				{
					// transition at midnight: move to the next day
					
					ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo " + timeZone.getID() + " hourValue " + hourValue);
					
					dayValue = dayValue + 1;
					if (dayValue == 7)
					{
						dayValue = 0;
					}
					
					weekValue = 1;
					try
					{
						// Week is recomputed for the following date: date 14 gives (15 + 6) / 7 =
						// 3.
						int dateValue = Integer.parseInt(strDate);
						dateValue = dateValue + 1;
						dateValue = dateValue + 6;
						weekValue = dateValue / 7;
					}
					catch (Exception e) 
				    {
				    }
					if (weekValue == 6) 
					{
						weekValue = 0;
						hourValue = 0;
						monthValue = monthValue + 1;
					}
					else
					{
						hourValue = 0;
					}
				}
				else if (hourValue == -1) 
				{
					// clamp to midnight
					
					ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo " + timeZone.getID() + " hourValue " + hourValue);
					
					// A start first seen at hour 0 gives -1 here.
					hourValue = 0;
				}

				// A later transition of the same kind overwrites these fields, so they describe
				// the last start or end reached before the loop stops.
				if (daylightTime == true)
				{
					dstStartTime = formatter1.format(date);
					dstStartMonthValue = String.valueOf(monthValue);
					dstStartWeekValue = String.valueOf(weekValue);
					dstStartWeekdayValue = String.valueOf(dayValue);
					dstStartHourValue = String.valueOf(hourValue);
				}
				else
				{
					dstEndTime = formatter1.format(date);
					dstEndMonthValue = String.valueOf(monthValue);
					dstEndWeekValue = String.valueOf(weekValue);
					dstEndWeekdayValue = String.valueOf(dayValue);
					dstEndHourValue = String.valueOf(hourValue);
				}
				
				if (daylightTime == true)
				{
					if (dstStartFound == false)
					{
						dstStartFound = true;
                        count = count + 1;
					}
				}
				// An end seen before any start (the scan began inside DST) fills the end fields
				// but is not counted; the end that follows the start overwrites them.
				if (daylightTime == false)
				{
					if (dstStartFound == true)
					{
						if (dstEndFound == false)
						{
							dstEndFound = true;

                            count = count + 1;
						}
					}
				}

				preDaylightTime = daylightTime;
			}
			
			// Stops at the first end that follows a start, so at most one start and one end are
			// counted.
			if (dstStartFound == true && dstEndFound == true)
			{
				break;
			}
			
			calendarMSEC1 = calendar.getTimeInMillis();
		}

        // Logged only; the checks below decide the result.
        if (count != 2)
        {
            ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo " + timeZone.getID() + " count " + count);
        }

		if (dstStartFound == false)
		{
			ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo dstStartFound false");
			return false;
		}
		if (dstStartMonthValue.length() == 0 || dstStartHourValue.length() == 0)
		{
			ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo dstStartFound false");
			return false;
		}
		if (dstEndFound == false)
		{
			ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo dstEndFound false");
			return false;
		}
		if (dstEndMonthValue.length() == 0 || dstEndHourValue.length() == 0)
		{
			ASLog.d("ASTimeZoneDatabase", "getDSTStartEndInfo dstEndFound false");
			return false;
		}
		
		return true;
	}

	/**
	 * Matches TimeZone.getDefault() with getAsusTimeZoneID and, for a DST zone, derives its rule
	 * with getDSTStartEndInfo, copying both results into the system* and dst* fields. Returns true
	 * whenever an id was matched, even if the DST rule was not found.
	 */
	public boolean getSystemTimeZoneInfo()
	{
		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase getSystemTimeZoneInfo");
		
		systemZoneId = "";
		systemZoneName = "";
		systemUseDst = "";
		
		dstStartMonth = "";
		dstStartWeek = "";
		dstStartWeekday = "";
		dstStartHour = "";
		dstEndMonth = "";
		dstEndWeek = "";
		dstEndWeekday = "";
		dstEndHour = "";
		
		try
		{	
			TimeZone timeZone = TimeZone.getDefault();
			
			ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase getSystemTimeZoneInfo getAsusTimeZoneID");
			if (getAsusTimeZoneID(timeZone) == true)
			{
				systemZoneId = asusZoneId;
				systemZoneName = asusZoneName;
				systemUseDst = asusUseDst;
			}
			
			String debugString = "";
			// The dst* fields stay empty when the zone has no DST or the scan fails.
			if (timeZone.useDaylightTime() == true)
			{
				boolean getDSTStartEndInfoReturn = getDSTStartEndInfo(timeZone);
				if (getDSTStartEndInfoReturn == true)
				{
					dstStartMonth = dstStartMonthValue;
					dstStartWeek = dstStartWeekValue;
					dstStartWeekday = dstStartWeekdayValue;
					dstStartHour = dstStartHourValue;
					dstEndMonth = dstEndMonthValue;
					dstEndWeek = dstEndWeekValue;
					dstEndWeekday = dstEndWeekdayValue;
					dstEndHour = dstEndHourValue;
					
					debugString = debugString + String.format("(start: %s (%s/%s/%s/%s)", 
							dstStartTime, 
							dstStartMonthValue, 
							dstStartWeekValue, 
							dstStartWeekdayValue, 
							dstStartHourValue);
					debugString = debugString + String.format(", end: %s (%s/%s/%s/%s))", 
							dstEndTime, 
							dstEndMonthValue, 
							dstEndWeekValue, 
							dstEndWeekdayValue, 
							dstEndHourValue);
				}
			}

			ASLog.d("ASTimeZoneDatabase", "getSystemTimeZoneInfo systemTimeZoneID = " + systemZoneId);
			ASLog.d("ASTimeZoneDatabase", "getSystemTimeZoneInfo systemTimeZoneDisplayName = " + systemZoneName);
			ASLog.d("ASTimeZoneDatabase", "getSystemTimeZoneInfo systemTimeZoneUseDST = " + systemUseDst + " " + debugString);
					
			if (systemZoneId.length() == 0)
			{
				return false;
			}
			return true;
		}
		catch (Exception e) 
		{
			systemZoneId = "";
		}

		ASLog.d("ASTimeZoneDatabase", "getSystemTimeZoneInfo exception");
		return false;
	}
	
	/**
	 * Returns the formatted label, such as "(GMT+08:00) city, region", for the first id equal to
	 * timeZoneID. Returns "" for a null or empty id, an unloaded database or no match.
	 */
	public String getTimeZoneDisplayName(String timeZoneID)
	{
		String timeZoneName = "";
		if (timeZoneID == null || timeZoneID.length() == 0)
		{
			return timeZoneName;
		}
		try
		{
			if (database == null || appStrings == null)
			{
				return timeZoneName;
			}
			
			for (int i=0; i<zoneIds.size(); i++)
			{
				if (((String) zoneIds.get(i)).equals(timeZoneID))
				{
					timeZoneName = (String) zoneNames.get(i);
					break;
				}
			}
		}
		catch (Exception e)
		{
			ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase getTimeZoneDisplayName exception");
		}
		return timeZoneName;
	}

	/**
	 * Builds one ASTimeZone per entry of zoneIds, in that order; name is the unparsed app value,
	 * and offset is null for ids absent from the DST-offset map. The list is empty when nothing
	 * was parsed.
	 */
	public List getTimeZoneList()
	{
		List list = new ArrayList();
		for (int i = 0; i < zoneIds.size(); i++)
		{
			ASTimeZone zone = new ASTimeZone();
			zone.id = (String) zoneIds.get(i);
			zone.name = (String)appNames.get(zone.id);
            zone.offset = (String)dstOffsetMap.get(zone.id);
			list.add(zone);
		}
		return list;
	}
	
	/**
	 * Reads the named asset as UTF-8, parses it as one JSON object, then parses its sections;
	 * returns true only when all of that succeeds.
	 */
	public boolean loadDatabase(Context context, String filename)
	{
		if (context == null || filename == null || filename.length() == 0)
		{
			loaded = false;
			return false;
		}
		
		AssetManager assetManager = context.getAssets();
		if (assetManager == null)
		{
			loaded = false;
			return false;
		} 

		loaded = true;
		
		try
 		{
            StringBuffer databaseBuffer = new StringBuffer();
            
    		InputStream inputStream = assetManager.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            
            String line;
            while ((line = reader.readLine()) != null)
            {
            	// Lines are joined without their line breaks, which is harmless for JSON whose
            	// breaks fall between tokens.
            	databaseBuffer.append(line);
            }
            reader.close();
            
            // The constructor throws before the assignment on bad text, so a failed parse leaves
            // any earlier database in place but sets loaded to false.
            database = new JSONObject(databaseBuffer.toString());
    		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase asset file database");
    	
    		boolean parseTimeZoneDatabaseReturn = parseTimeZoneDatabase(context);
	    	if (parseTimeZoneDatabaseReturn == false)
	    	{
	    		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase parseTimeZoneDatabase fail");
	    		loaded = false;
	    		return false;
	    	}
		}
		catch (Exception e) 
		{
    		ASLog.d("ASTimeZoneDatabase", "ASTimeZoneDatabase loadDatabase exception");
    		loaded = false;
    		return false;
		}
		
		return true;
	}
	
	/**
	 * Holds one entry of getTimeZoneList.
	 */
	public static class ASTimeZone
	{
        public String id;
        public String name;
        public String offset;
	}
}
