package com.cyvoria.lightning.helper;

import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.model.ITimeModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Convert String to Date.
     * 
     * @param input
     *            string need to be convert to date
     * @return date time from input
     */
    public static Date convertStringtoDate(String input) {

        // Expects the compact "yyyyMMddHHmmssSS" form, read as GMT.
        return convertStringToDate(input, "yyyyMMddHHmmssSS");
    }

    /**
     * Convert string to Date.
     * 
     * @param input
     * @param pattern
     * @return
     */
    public static Date convertStringToDate(String input, String pattern) {

        // A new formatter on each call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // Input is always read as GMT. Null input or a parse failure returns null.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date ret = null;
        if (input != null) {
            try {
                ret = sdf.parse(input);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Get time to hour and minute.
     * 
     * @param time
     *            String need format
     * @return time to hour and minutte
     */
    public static String getHHmm(String time) {
        // Read as GMT, written in GMT+8: an input time of 01:30 comes out as "09:30".
        return refortmatTimeString(time, "yyyy-MM-dd HH:mm:ss.SSS", "HH:mm");
    }
    
    /**
     * Expects "HHmm-HHmm". Each half moves to GMT+8, so "0130-0330" gives "09:30-11:30". Input
     * without a dash makes times[1] throw.
     */
    public static String getHHmmThundery(String time) {
        
        String splitSymbol = "-";
        
        String[] times = time.split(splitSymbol);
        
        String format = "HHmm";
        
        String time0 = refortmatTimeString(times[0], format, "HH:mm");
        String time1 = refortmatTimeString(times[1], format, "HH:mm");
        return time0 + "-"+ time1;
    }

    /**
     * This method will reformat the input string from the original pattern to
     * the new pattern in GMT+8
     * 
     * @param time
     * @return
     */
    public static String refortmatTimeString(String time, String oripattern, String newPattern) {
        // Returns null when time does not match oripattern.
        Date timeDate = convertStringToDate(time, oripattern);

        String s = null;
        if (timeDate != null) {

            SimpleDateFormat sdf = new SimpleDateFormat(newPattern);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            s = sdf.format(timeDate);

        }
        return s;
    }

    /**
     * Compare time between input time and time from model
     * 
     * @param timestamp
     * @param model
     * @return the different time beteen two time , if 0 => they are same time
     */
    public static int compareTimestamp(Date timestamp, ITimeModel model) {
        return compareTimestamp(timestamp, model, false);
    }
    
    /**
     * Compare time between input time and time from model
     * @param timestamp
     * @param model
     * @param isFeauture
     * @return
     */
    public static int compareTimestamp(Date timestamp, ITimeModel model, boolean isFeauture) {

        // A null model or timestamp, or a model time that cannot be parsed, returns 0, so such
        // items fall into the first bucket.
        int ret = 0;
        if (model != null && timestamp != null) {
            Date modelTimestamp = convertStringToDate(model.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
            if (modelTimestamp != null) {
                // Seconds and milliseconds are dropped so both sides compare at minute precision.
                modelTimestamp = trimTime(modelTimestamp);
            }
            ret = compareTimestamp(timestamp, modelTimestamp, isFeauture);
        }

        return ret;
    }

    /**
     * Reset second, and mili second for Date.
     * 
     * @param d
     *            Date;
     * @return Date without second and mili second value;
     */
    private static Date trimTime(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Get time different value between two dates.
     * 
     * @param d0
     *            first date
     * @param d1
     *            second date
     * @return the different time value between two date. If returned value = 0;
     *         d0 is same d1;
     */
    public static int compareTimestamp(Date d0, Date d1, boolean isFeauture) {
        // Result is always 0 to 5, one index per list in reorderByTime. Division truncates toward
        // zero: 17 min apart gives 3, and 40 min gives 8, capped to 5. When d0 is earlier the
        // result is 0, unless isFeauture takes the absolute value (-12 min then gives 2).
        int ret = 0;
        if (d0 != null && d1 != null) {
            // difference in 5 minute steps
            long dif = (d0.getTime() - d1.getTime()) / MapConstants.DATA_MILLISECOND_DIFFERENCE;
            if (isFeauture) {
                dif = Math.abs(dif);
            }
            if (dif >= MapConstants.NUMBER_TIME_GROUP) {
                ret = 5;
            } else if (dif >= 0) {
                ret = (int) dif % MapConstants.NUMBER_TIME_GROUP;
            }
        }
        return ret;
    }

    /**
     * This is the method to sort the item by their current date time
     * 
     * @param timestamp
     * @param items
     * @return
     */
    public static <T extends ITimeModel> ArrayList<ArrayList<T>> reorderByTime(String timestamp, List<T> items) {
        // create arraysort , so adding data item for all sort
        ArrayList<ArrayList<T>> sortLists = new ArrayList<ArrayList<T>>(MapConstants.NUMBER_TIME_GROUP);
        // Six lists, one for each index compareTimestamp can return. All stay empty when timestamp
        // cannot be parsed.
        for (int i = 0; i < MapConstants.NUMBER_TIME_GROUP; i++) {
            sortLists.add(new ArrayList<T>());
        }
        Date dateTimestamp = convertStringtoDate(timestamp);
        if (dateTimestamp != null) {
            dateTimestamp = trimTime(dateTimestamp);
            for (T item : items) {
                int idx = compareTimestamp(dateTimestamp, item);
                sortLists.get(idx).add(item);
            }
            return sortLists;
        } else {
            return sortLists;
        }
    }

    public static <T extends ITimeModel> ArrayList<ArrayList<T>> reorderByCurrentTime(List<T> items) {
        // create arraysort , so adding data item for all sort
        ArrayList<ArrayList<T>> sortLists = new ArrayList<ArrayList<T>>(MapConstants.NUMBER_TIME_GROUP);
        for (int i = 0; i < MapConstants.NUMBER_TIME_GROUP; i++) {
            sortLists.add(new ArrayList<T>());
        }
        // The current minute is written in GMT and read back as GMT in the same "yyyy:MM:dd:HH:mm"
        // form, so the zones cancel.
        Date dateTimestamp = convertStringToDate(
                getCurrentDateAndConvertByGTM("GMT"),
                "yyyy:MM:dd:HH:mm");
        if (dateTimestamp != null) {
            dateTimestamp = trimTime(dateTimestamp);
            for (T item : items) {
                int idx = compareTimestamp(dateTimestamp, item);
                sortLists.get(idx).add(item);
            }
            return sortLists;
        } else {
            return sortLists;
        }
    }

    /**
     * Splits the weather casts into groups by the span between the start and
     * end time of each cast ("HH:mm-HH:mm").
     * 
     * @param weathers
     * @return
     */
    public static <T extends ITimeModel> ArrayList<ArrayList<T>> splitWeatherCast(List<T> weathers) {
        // Six lists, one per possible index; a null list gives six empty ones.
        ArrayList<ArrayList<T>> splitList = new ArrayList<ArrayList<T>>(MapConstants.NUMBER_TIME_GROUP);
        for (int i = 0; i < MapConstants.NUMBER_TIME_GROUP; i++) {
            splitList.add(new ArrayList<T>());
        }
        if (weathers != null) {
            for (T item : weathers) {
                int idx = compareWeatherTime(item);
                splitList.get(idx).add(item);
            }
        }

        return splitList;
    }

    /**
     * Compare between two time from model
     * 
     * @param model
     * @return
     */
    private static int compareWeatherTime(ITimeModel model) {
        int ret = 0;
        if (model != null) {
            String time = model.getTime();
            if (time != null) {
                time = time.trim();
                String format = "HH:mm";
                String splitSymbol = "-";
                // "HH:mm-HH:mm" is 11 characters (2 x 5 + 1). Any other length stays in bucket 0.
                // "09:00-09:20" spans 20 min, giving 4; "09:00-10:30" gives 18, capped to 5.
                if (time.length() == 2 * format.length() + 1) {
                    String[] times = time.split(splitSymbol);
                    if (times != null && times.length == 2) {
                        Date t0 = convertStringToDate(times[0], format);
                        Date t1 = convertStringToDate(times[1], format);
                        ret = compareTimestamp(t0, t1, true);

                    }
                }
            }
        }
        return ret;
    }

    public static Calendar fromStringToCalendar(String input) {
        // Uses the compact GMT pattern of convertStringtoDate; null when unparsable.
        Date date = convertStringtoDate(input);
        Calendar ret = null;
        if (date != null) {
            ret = Calendar.getInstance();
            ret.setTime(date);
        }
        return ret;
    }

    /**
     * Adds addMinute, then writes 12-hour time in GMT+8: 01:30 GMT plus 15 gives "09:45 AM"
     * followed by day, month and year. Null when timeStamp cannot be parsed.
     */
    public static String reformatTimestamp(String timeStamp, int addMinute) {
        String ret = null;
        Calendar ca = fromStringToCalendar(timeStamp);
        if (ca != null) {
            ca.add(Calendar.MINUTE, addMinute);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa dd MMM yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            ret = sdf.format(ca.getTime());
        }
        return ret;
    }

    public static String getCurrentDateAndConvertByGTM(String pGMT) {

        Date currentDate = new Date();

        // Colon-separated fields, matching the pattern reorderByCurrentTime parses back.
        SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

        sdfGMT.setTimeZone(TimeZone.getTimeZone(pGMT));

        return sdfGMT.format(currentDate);
    }

    /**
     * Convert date and convert by GTM.
     * 
     * @param pDate
     * @param pGMT
     * @return
     */
    public static String convertDateAndConvertByGTM(Date pDate,String pGMT) {
        SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

        sdfGMT.setTimeZone(TimeZone.getTimeZone(pGMT));

        return sdfGMT.format(pDate);
    }
}
