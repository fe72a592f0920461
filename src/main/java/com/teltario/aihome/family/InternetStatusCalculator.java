package com.teltario.aihome.family;

import android.content.Context;
import android.util.Log;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.settings.DayNameGetter;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.AiHomeEngine;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns a group's schedule (first member's serviceType) into isVisible plus colorHex, a label for
 * the next change time. intervals is never cleared, so each call adds to what earlier calls
 * parsed.
 */
public class InternetStatusCalculator {

	private Context context;
	private List intervals = new ArrayList();

	public InternetStatusCalculator(Context context) {
		this.context = context;
	}
	
	/**
	 * Characters 4-5 and 6-7 hold the start hour and minute, 8-9 and 10-11 the end hour and
	 * minute. Values are minutes of week with Sunday as day 0. Strings shorter than 12 characters
	 * are ignored.
	 */
	private void addBlockIntervals(int dayOfWeek, String scheduleBlockDaytime) {

		try {
			if(scheduleBlockDaytime != null && scheduleBlockDaytime.length()>=12) {
				int startHour = Integer.parseInt(scheduleBlockDaytime.substring(4, 6));
				int endHour = Integer.parseInt(scheduleBlockDaytime.substring(8, 10));
				int startMin = Integer.parseInt(scheduleBlockDaytime.substring(6, 8));
				int endMin = Integer.parseInt(scheduleBlockDaytime.substring(10, 12));

				int startValue = (dayOfWeek * 24 * 60) + (int) startHour * 60 + startMin;
				int endValue = (dayOfWeek * 24 * 60) + (int) endHour * 60 + endMin;

				// if the end time is smaller, it means across days
				if (endValue <= startValue)
					endValue = ((dayOfWeek + 1) * 24 * 60) + (int) endHour * 60 + endMin;

				// if endValue is over end of week, split up into two periods
				if (endValue >= 10080) {
					// Saturday 23:00-01:00 gives 10020..10140, split into 10020..10080 and 0..60.
					addInterval(new TimeInterval(startValue, 10080));
					addInterval(new TimeInterval(0, endValue - 10080));
				} else {
					addInterval(new TimeInterval(startValue, endValue));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Minutes of week to "Day, HH:MM". Short weekday names are indexed from 1 (Sunday), hence day
	 * + 1. For example, 1950 gives Mon, 08:30. Days outside 0..6, including 10080, give "".
	 */
	private String formatNextDay(int minutes) {
		int day = minutes / (1440);
		int hours = (minutes % (1440)) / 60;
		int mins = (minutes % (1440)) % 60;

		BaseActivity at=(BaseActivity)context;
		DateFormatSymbols dfs = new DateFormatSymbols(at.getLocale());
		String[] weekdays = dfs.getShortWeekdays();
		try {
			if (day < 0 || day > 6) {
				Log.d("AiHome", "Family getNextDay index out of bound Exception :" + minutes);
				return "";
			} else {
				return weekdays[day + 1] + ", " + String.format("%02d:%02d", hours, mins);
			}
		} catch (Exception e) {
			Log.d("AiHome", "Family getNextDay Exception :" + minutes);
			return DayNameGetter.getDayName(context, day) + ", " + String.format("%02d:%02d", hours, mins);
		}
	}

	/**
	 * Hours of week to "Day, HH:00". There is no range check, so input must be 0..167.
	 */
	private String formatHourLabel(int hours) {
		int day = hours / 24;
		int hour = hours % 24;


		BaseActivity at=(BaseActivity)context;
		DateFormatSymbols dfs = new DateFormatSymbols(at.getLocale());
		String[] weekdays = dfs.getShortWeekdays();

		return weekdays[day + 1] + ", " + String.format("%02d", hour) + ":00";
	}

	private void addInterval(TimeInterval interval) {		
		if (intervals == null) {
			return;
		}

		intervals.add(interval);

		if (intervals.size() == 1) {
			return;
		}

		// Sort by start, then merge walking down from the end. Intervals that only touch are
		// merged too: 0..60 and 60..120 become 0..120.
		Collections.sort(intervals, new Comparator<TimeInterval>() {
	        @Override
	        public int compare(TimeInterval i1, TimeInterval i2)
	        {
	            return (i1.start - i2.start);
	        }});

		// Merge all overlap intervals
		TimeInterval previous = (TimeInterval)intervals.get(intervals.size() - 1);
		int previousStart = previous.start;
		int previousEnd = previous.end;
		
		for (int i = intervals.size() - 2; i >= 0; i--) {
			TimeInterval current = (TimeInterval)intervals.get(i);
			int currentStart = current.start;
			int currentEnd = current.end;
			
			if (currentEnd >= previousStart) {
				// overlap
				int mergeEnd = Math.max(currentEnd, previousEnd);
				intervals.remove(i + 1);
				current.end = mergeEnd;
				previousStart = currentStart;
				previousEnd = mergeEnd;
			} else {
				previousStart = currentStart;
				previousEnd = currentEnd;
			}
		}
	}

	/**
	 * Entries are split on '<'. Character 1 is the active flag; characters 2 and 3 are hex day
	 * masks. For example, masks 2 and 3 select Fri, Sun and Mon. Malformed entries are logged and
	 * skipped.
	 */
	private void parseBlockSchedule(ASClientGroup group) {
		String scheduleBlockStatus;
		String scheduleBlockDaytime = "";
		scheduleBlockStatus = ((ASClient)group.items.get(0)).serviceType;

		String [] data = scheduleBlockStatus.split("<");
		for(int x = 0 ;x < data.length ;x++)
		{
			scheduleBlockDaytime = data[x];
			try{
				if(Integer.parseInt(scheduleBlockDaytime.substring(1,2)) == 1)//if active
				{
					String weekPart1 = scheduleBlockDaytime.substring(2,3);
					String weekPart2 = scheduleBlockDaytime.substring(3,4);

					int k = Integer.parseInt(weekPart1, 16);
					int w = Integer.parseInt(weekPart2, 16);

					if ((k & 1) != 0)  //Thu
						addBlockIntervals(4, scheduleBlockDaytime);
					if ((k & 2) != 0)  //Fri
						addBlockIntervals(5, scheduleBlockDaytime);
					if ((k & 4) != 0)  //Sat
						addBlockIntervals(6, scheduleBlockDaytime);
					if ((w & 1) != 0)  //Sun
						addBlockIntervals(0, scheduleBlockDaytime);
					if ((w & 2) != 0)  //Mon
						addBlockIntervals(1, scheduleBlockDaytime);
					if ((w & 4) != 0)  //Tue
						addBlockIntervals(2, scheduleBlockDaytime);
					if ((w & 8) != 0)  //Wed
						addBlockIntervals(3, scheduleBlockDaytime);
				}
			}catch(NumberFormatException|StringIndexOutOfBoundsException e){
				Log.i("AiHome", "NvramIssue : Family - prepareV3Data, scheduleBlockDaytime:"+ scheduleBlockStatus+ ", Exception :" + e);
			}
		}
	}


    /**
     * Only odd-indexed pieces are read, each as start day, end day, start hour, end hour (one,
     * one, two and two digits), giving hours of week. "000000" means no restriction. Intervals are
     * used in the order given and not sorted.
     */
    public void computeV3Status(ASClientGroup group, int minutes){
        List timeIntervals=new ArrayList();
        String[] data = ((ASClient)group.items.get(0)).serviceType.split("<");

        for(int s=1;s<data.length;s+=2)
        {
            String t1 = data[s];
			if(t1.equals("000000"))
			{
				group.isVisible=true;
				group.colorHex="";
				return;
			}
            int startDay = Integer.parseInt(t1.substring(0,1));
            int endDay = Integer.parseInt(t1.substring(1,2));
            int startTimeHour = Integer.parseInt(t1.substring(2,4));
            int endTimeHour = Integer.parseInt(t1.substring(4,6));


            int startValue = startDay*24 + startTimeHour;
            int endValue = endDay*24 + endTimeHour;

            // A span past Saturday is clipped to 168, the end of the week, instead of wrapping.
            if(endValue<startValue)
                endValue = 168;	 // end of week


            TimeInterval t = new TimeInterval(startValue, endValue);
            timeIntervals.add(t);
        }


        for(int i=0; i<timeIntervals.size(); i++)
        {

            if(minutes < ((TimeInterval)timeIntervals.get(i)).start )
            {
                group.isVisible=false;
                group.colorHex= formatHourLabel(((TimeInterval) timeIntervals.get(i)).start);
                return;
            }
            else if (minutes >= ((TimeInterval)timeIntervals.get(i)).start )
            {
                if(minutes >= ((TimeInterval)timeIntervals.get(i)).end )
                {
                    if(i==timeIntervals.size()-1) {
                        group.isVisible=false;
                        group.colorHex = formatHourLabel(((TimeInterval) timeIntervals.get(0)).start);
                        return;
                    }
                }
                else
                {
                    if(minutes < ((TimeInterval)timeIntervals.get(i)).end )
                    {
                        group.isVisible=true;

                        // special case for the finishing time point
                        int end=((TimeInterval)timeIntervals.get(i)).end;
                        if(end!=168)
                            group.colorHex=formatHourLabel(((TimeInterval)timeIntervals.get(i)).end);
                        else {
                            int start=((TimeInterval)timeIntervals.get(0)).start;
                            if(start==0){
								end=((TimeInterval)timeIntervals.get(0)).end;
                                group.colorHex=formatHourLabel(end);
                            }
                            else
                                group.colorHex=formatHourLabel(0);
                        }
                        return;
                    }
                }
            }
        }

    }


	
	/**
	 * For "M", the group is visible inside block intervals; otherwise it is visible outside them.
	 * The group must have at least one item.
	 */
	public void computeStatus(ASClientGroup group, int mintues, String groupsetList) {
		boolean isM = groupsetList.equals("M");
		
		// schedule not supported, no schedule
		if (!AiHomeEngine.getInstance().currentDevice.parentalControlEnabled) {
			group.colorHex="";
			group.isVisible=true;
			return;
		}

		// An empty schedule or serviceName "0" means no restriction: visible, no label.
		if(((ASClient)group.items.get(0)).serviceType.length() == 0)
		{
			group.colorHex="";
			group.isVisible=true;
			return;
		}

		if (((ASClient)group.items.get(0)).serviceName.equals("0")) {
			group.colorHex="";
			group.isVisible=true;
			return;
		}

			parseBlockSchedule(group);

			if (intervals.size() == 0) {
				if (isM) {
					group.colorHex = null;
					group.isVisible = false;
				} else {
					group.colorHex = "";
					group.isVisible = true;
				}
			} else {

				// In non-M mode a block covering the whole week hides the group with no
				// next-change label.
				if ((intervals.size() == 1) && isM == false &&
						((TimeInterval) intervals.get(0)).start == 0 &&
						((TimeInterval) intervals.get(0)).end == 10080) {
					// a single interval covering the whole week
					group.colorHex = null;
					group.isVisible = false;
					return;
				}

				for (int i = 0; i < intervals.size(); i++) {

					if (mintues < ((TimeInterval) intervals.get(i)).start) {
						if (isM) {
							group.isVisible = false;
						} else {
							group.isVisible = true;
						}


						group.colorHex = formatNextDay(((TimeInterval) intervals.get(i)).start);
						return;
					} else if (mintues >= ((TimeInterval) intervals.get(i)).start) {
						// A time equal to end still counts as inside here, unlike computeV3Status.
						if (mintues > ((TimeInterval) intervals.get(i)).end) {
							if (i == intervals.size() - 1) {
								if (isM) {
									group.isVisible = false;
								} else {
									group.isVisible = true;
								}

								group.colorHex = formatNextDay(((TimeInterval) intervals.get(0)).start);
								return;
							}
						} else {
							if (mintues <= ((TimeInterval) intervals.get(i)).end) {
								if (isM) {
									group.isVisible = true;
								} else {
									group.isVisible = false;
								}

								// special case for the finishing time point
								int end = ((TimeInterval) intervals.get(i)).end;
								// A block ending at 10080 continues at Sunday 00:00. The label
								// shows where the wrapped piece starting at 0 ends, or Sunday
								// 00:00 if there is none.
								if (end != 10080)
									group.colorHex = formatNextDay(((TimeInterval) intervals.get(i)).end);
								else {
									int start = ((TimeInterval) intervals.get(0)).start;
									if (start == 0) {
										end = ((TimeInterval) intervals.get(0)).end;
										group.colorHex = formatNextDay(end);
									} else
										group.colorHex = formatNextDay(0);
								}

								return;
							}
						}
					}
				}
			}			
	}	
}
