/*
 * Converts date strings from one fixed pattern to another and formats millisecond timestamps for
 * display, building a new SimpleDateFormat inside each method rather than sharing one. Parsing
 * methods print the stack trace on a failed parse and return null, an empty string, 0 or the
 * configured default age instead of throwing. formatDateTimeByBBS turns elapsed seconds into a
 * relative label and hands older times to formatDateTime, which compares against local midnight
 * today and yesterday. The two static tables map a month and day to a sign name.
 */
package com.gartavan.aiyou.common;

import android.annotation.SuppressLint;

import com.gartavan.aiyou.init.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

    /**
     * Per-month day thresholds, indexed by month minus one: a day below the entry keeps that
     * month's sign, any later day takes the next sign.
     */
    private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen names, so that index month is still valid for month 12; the first and last entries
     * are equal, which wraps the year around.
     */
    private static final String[] constellationArr = new String[]{"摩羯座", "水瓶座", "双鱼座",
            "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座"};

    @SuppressLint("SimpleDateFormat")
    public static String FormatDataStr_01(String dataStr) {
        String newDate = null;
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy年MM月dd");
        try {
            // The input must follow the second pattern; any text after the day digits, such as a
            // trailing 日, is left unparsed, and a mismatch leaves null.
            newDate = simpleFormat.format(newFormat.parse(dataStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String FormatDataStr_02(String dataStr) {
        String newDate = null;
        // Single M and d accept one- or two-digit fields while the output pads them, so a month
        // written as 3 comes out as 03.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String FormatDataStr_DeleteEnd(String dataStr) {
        String newDate = null;
        // The time part must be present for the parse to succeed; it is then dropped, and the
        // output leaves month and day unpadded.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String FormatDataStr_FriendList(String dataStr) {
        String newDate = null;
        // Year and seconds must be in the input but are dropped from the result.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd HH:mm");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String FormatDataStr_Callout(String dataStr) {
        String newDate = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String FormatDataStr_03(String dataStr) {
        final String result;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parsing and formatting with the same lenient formatter normalises the text: a
            // single-digit month or day gets padded, and an overflowing day such as 32 rolls into
            // the next month.
            final Date birthDay = sdf.parse(dataStr);
            result = sdf.format(birthDay);
        } catch (final ParseException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static String FormatDataStr_Month(String dataStr) {
        String newDate = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String FormatDataStr_Day(String dataStr) {
        String newDate = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        try {
            final Date d = sdf.parse(dataStr);
            final SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
            newDate = sdf1.format(d);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * 根据时间戳确定日期时间格式化
     */
    public static String getFormatTime(long date) {
        // The argument is milliseconds since the epoch, rendered in the device's default time
        // zone, as in the formatters below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }

    public static String getFormatTimeFormat(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }

    public static String getFormatTimeChatList(long date) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }

    public static String getFormatTime2(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }

    public static String getFormatTodayTime(long date) {
        // Eight digits with no separators, so two equal results mean the same local day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }


    public static String formatDateTime(long time) {

        Date date = new Date(time);
        Calendar current = Calendar.getInstance();
        Calendar today = Calendar.getInstance();    //今天
        today.set(Calendar.YEAR, current.get(Calendar.YEAR));
        today.set(Calendar.MONTH, current.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        Calendar yesterday = Calendar.getInstance();    //昨天
        yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
        yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
        // On the first of a month, day 0 rolls back to the previous month's last day because
        // Calendar is lenient by default.
        yesterday.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) - 1);

        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        // current is only moved to the target time after both boundaries have copied their date
        // fields from it.
        current.setTime(date);

        // Any time after today's midnight, future times included, is labelled 今天; times between
        // yesterday's midnight and today's get 昨天; older ones fall back to month/day and time.
        if (current.after(today)) {
            return "今天" + "  " + getFormat24Time(time);
        } else if (current.before(today) && current.after(yesterday)) {
            return "昨天" + "  " + getFormat24Time(time);
        } else {
            return getFormatTimeChatList(time);
        }
    }

    public static String formatDateTimeByBBS(long time) {
        // Elapsed whole seconds: for example 600 gives "10分钟前", and 7500 passes the hour check and
        // gives 7500/3600 = 2 hours. A future time gives a negative value and so "刚刚".
        long betweenTime = (System.currentTimeMillis() - time) / 1000;
        if (betweenTime < 3 * 60) {
            return "刚刚";
        } else if (betweenTime < 60 * 60) {
            return betweenTime / 60 + "分钟前";
        } else if (betweenTime < 24 * 60 * 60) {
            return betweenTime / 60 / 60 + "小时前";
        } else {
            return formatDateTime(time);
        }
    }

    public static String formatDateTimeByBBS(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            // The string is parsed to milliseconds and labelled by the long overload; an empty
            // string is returned if the parse fails.
            return formatDateTimeByBBS(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long formatDateTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(time);
            // Returns epoch milliseconds, or 0 when the text does not match the pattern.
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 根据时间戳确定12小时时间格式化
     */
    public static String getFormat12Time(long date) {
        // hh yields 01 to 12 with no AM/PM marker, so a morning and an evening time format the
        // same way.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm");
        Date currentTime = new Date(date);
        String str = format.format(currentTime);
        return str;
    }

    public static String getFormat24Time(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date(date);
        return format.format(currentTime);
    }

    public static int get24TimeHour(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date(date);
        // Takes the part before the colon, giving the hour of day from 0 to 23.
        return Integer.parseInt(format.format(currentTime).split(":")[0]);
    }

    public static String FormatDataStr_03(int month, int day) {
        // Month 1, day 19: 19 < dayArr[0] = 20, so index 0; day 20 gives index 1. Month 12, day 22
        // reaches index 12. A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        if (day < dayArr[month - 1]) {
            return constellationArr[month - 1];
        } else {
            return constellationArr[month];
        }
    }

    /**
     * 根据时间计算年龄
     */
    @SuppressLint("SimpleDateFormat")
    public static int getAge(String day) {
        // This default is returned unchanged when the string cannot be parsed or is after today.
        int age = AppConfig.defaultAge;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            final Date birthDay = sdf.parse(day);
            final Calendar cal = Calendar.getInstance();
            if (cal.getTime().before(birthDay)) {
                throw new IllegalArgumentException(
                        "The birthDay is before Now.It's unbelievable!");
            }
            final int yearNow = cal.get(Calendar.YEAR);
            final int monthNow = cal.get(Calendar.MONTH);
            final int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            // The current year, month and day must be read before this line, since the same
            // Calendar is reused for the birth date.
            cal.setTime(birthDay);

            final int yearBirth = cal.get(Calendar.YEAR);
            final int monthBirth = cal.get(Calendar.MONTH);
            final int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            age = yearNow - yearBirth;
            // One year is subtracted when the birthday is still ahead this year: a later birth
            // month, or the same month with a later birth day. For example, same month, day 10 now
            // and day 20 at birth gives the year difference minus one.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
        } catch (final ParseException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return age;
    }
}
