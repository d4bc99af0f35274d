/*
 * Formats, parses and shifts dates with Calendar and SimpleDateFormat in the default time zone and
 * locale. Pattern arguments fall back to yyyy-MM-dd when null, except in getSystemTime, and the
 * week and month methods return a two-element array of first and last day. Formatters and
 * Calendars are created per call and never shared. The timestamp converters and getNowTime count
 * seconds, while long2String takes milliseconds.
 */
package com.norrofen.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XDate {

    /**
     * Turns a millisecond duration into minutes and seconds, with minutes never folded into hours.
     * Example: 125000 gives time 125, minute 2, second 5, so "02:05"; 3723000 gives "62:03".
     */
    public static String long2String(long t) {
        int time = (int) t / 1000;
        int minute = time / 60;
        int second = time % 60;
        // Minute and second are padded to two digits separately, giving four combinations.
        if (minute < 10) {
            if (second < 10) {
                return "0" + minute + ":0" + second;
            } else {
                return "0" + minute + ":" + second;
            }
        } else {
            if (second < 10) {
                return minute + ":0" + second;
            } else {
                return minute + ":" + second;
            }

        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" and shortens it against now. The same day gives HH:mm, the day
     * before in the same month gives 昨天 with the time, other days of this year give month, day and
     * time, and other years give the date alone. Input that fails to parse comes back unchanged.
     */
    public static String parseTime(String date) {
        String time = null;
        try {
            Date beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
            Calendar todayCalendar = Calendar.getInstance();
            Calendar otherCalendar = Calendar.getInstance();
            otherCalendar.setTime(beginTime);
            int timeFlag = 0;
            int curYear = todayCalendar.get(Calendar.YEAR);
            int lastYear = otherCalendar.get(Calendar.YEAR);
            // The year test comes first, so any date in another year, past or future, shows
            // without a time.
            if (curYear == lastYear) {
                if (todayCalendar.get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH)) {
                    // The day difference is only taken inside the same month. Example: if now is
                    // the 1st of a month and the input is the last day of the month before, the
                    // month test fails and it shows as MM月dd日 HH:mm, not 昨天.
                    timeFlag = todayCalendar.get(Calendar.DATE)
                            - otherCalendar.get(Calendar.DATE);
                    // A later day in the same month gives a negative difference and shows the
                    // date and time.
                    if (timeFlag == 0) {
                        time = new SimpleDateFormat("HH:mm")
                                .format(beginTime);
                    } else if (timeFlag == 1) {
                        time = "昨天"
                                + new SimpleDateFormat("HH:mm").format(beginTime);
                    } else {
                        time = new SimpleDateFormat("MM月dd日 HH:mm")
                                .format(beginTime);
                    }
                } else {
                    time = new SimpleDateFormat("MM月dd日 HH:mm").format(beginTime);
                }
            } else {
                time = new SimpleDateFormat("yyyy年MM月dd日").format(beginTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            time = date;
        }
        return time;
    }

    /**
     * 获取当前周
     *
     * @param dateFormat 日期格式
     * @return 当前周
     */
    public static String[] curWeek(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] weeks = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // Day 1 is Calendar.SUNDAY. The week runs from Sunday to Saturday whatever the default
        // locale's first day of week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);// 设置成周日
        weeks[0] = formatter.format(calendar.getTime());// 周日
        // In the Gregorian calendar the maximum DAY_OF_WEEK is 7, Saturday. Example: on a
        // Wednesday the pair is the Sunday three days back and the Saturday three days ahead.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        weeks[1] = formatter.format(calendar.getTime());// 周六
        return weeks;
    }

    /**
     * 获取上一周
     *
     * @param dateFormat 日期格式
     * @return 上一周
     */
    public static String[] lastWeek(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] weeks = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // Moving back seven days first lands in last week, and the Sunday and Saturday resolution
        // then gives its bounds, even across a month or year change.
        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, 1);// 设置成周日
        weeks[0] = formatter.format(calendar.getTime());// 周日
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        weeks[1] = formatter.format(calendar.getTime());// 周六
        return weeks;
    }

    /**
     * 获取下一周
     *
     * @param dateFormat 日期格式
     * @return 下一周
     */
    public static String[] nextWeek(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] weeks = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.add(Calendar.DATE, 7);// 日期加7天
        // The shift forward puts the calendar in next week before Sunday is selected, so the pair
        // can cross into the next month or year.
        calendar.set(Calendar.DAY_OF_WEEK, 1);// 设置成周日
        weeks[0] = formatter.format(calendar.getTime());// 周日
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));// 周六
        weeks[1] = formatter.format(calendar.getTime());// 周六
        return weeks;
    }

    /**
     * 获取当前月
     *
     * @param dateFormat 日期格式
     * @return 当前月
     */
    public static String[] curMonth(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] months = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // Day 1 comes first, then getActualMaximum gives this month's length, 28 to 31; a
        // leap-year February ends on the 29th.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        months[0] = formatter.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        months[1] = formatter.format(calendar.getTime());
        return months;
    }

    /**
     * 获取上一月
     *
     * @param dateFormat 日期格式
     * @return 上一月
     */
    public static String[] lastMonth(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] months = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // add clamps the day when the earlier month is shorter, e.g. from a 31st into a 30-day
        // month it lands on the 30th. The day is reset to 1 right after, so only the month
        // matters.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        months[0] = formatter.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        months[1] = formatter.format(calendar.getTime());
        return months;
    }

    /**
     * 获取下一月
     *
     * @param dateFormat 日期格式
     * @return 下一月
     */
    public static String[] nextMonth(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        String[] months = new String[2];
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // Adding one month to December rolls into January of the next year, since add carries into
        // larger fields.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        months[0] = formatter.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        months[1] = formatter.format(calendar.getTime());
        return months;
    }

    /**
     * 获取今天
     *
     * @param dateFormat 日期格式
     * @return 今天
     */
    public static String toDay(String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 加月
     *
     * @param month      几个月
     * @param dateFormat 日期格式
     * @return 增加月后的日期
     */
    public static String addMonth(int month, String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // Negative values go back. When the target month is shorter the day is clamped, so a 31st
        // plus one month into a 30-day month gives the 30th; the time of day is kept.
        calendar.add(Calendar.MONTH, month);
        String str = formatter.format(calendar.getTime());
        return str;
    }

    public static Date addMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, month);
        // Same shift as the String overload, returned as a Date that still carries the current
        // time of day.
        Date curDate = new Date(calendar.getTimeInMillis());
        return curDate;
    }

    /**
     * 加天
     *
     * @param day        几天
     * @param dateFormat 日期格式
     * @return 增加天后的日期
     */
    public static String addDate(int day, String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // Crosses month and year ends as needed; negative values go back.
        calendar.add(Calendar.DATE, day);
        String str = formatter.format(calendar.getTime());
        return str;
    }

    public static Date addDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Returns the Date with the current time of day kept, which the default pattern of the
        // String form drops.
        calendar.add(Calendar.DATE, day);
        Date curDate = new Date(calendar.getTimeInMillis());
        return curDate;
    }

    /**
     * 加小时
     *
     * @param hour       几个小时
     * @param dateFormat 日期格式
     * @return 增加小时后的日期
     */
    public static String addHour(int hour, String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        // With the default yyyy-MM-dd pattern the shift shows only when it crosses midnight, e.g.
        // adding 3 at 22:00 prints the next day's date.
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        String str = formatter.format(calendar.getTime());
        return str;
    }

    public static Date addHour(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        Date curDate = new Date(calendar.getTimeInMillis());
        return curDate;
    }

    /**
     * 将时间戳转换为字符串
     *
     * @param time       时间戳
     * @param dateFormat 日期格式
     * @return 日期字符串
     */
    public static String timeStemp2String(Long time, String dateFormat) {
        // time is in seconds and is scaled to milliseconds here; a null Long throws
        // NullPointerException on unboxing. Example: 86400 is one day after the epoch, shown in
        // the default time zone.
        Date date = new Date(time * 1000);
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(date);
    }

    /**
     * 将时间字符串转换为时间戳
     *
     * @param time 时间
     * @return 时间戳秒数
     */
    public static Long string2TimeStemp(String time) {
        // Input without a colon is taken as a date only and gets midnight appended, so yyyy-MM-dd
        // parses like yyyy-MM-dd 00:00:00. Other input is parsed with yyyy-MM-dd HH:mm:ss as
        // given.
        if (!time.contains(":")) {
            time = time + " 00:00:00";
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        try {
            // If parsing fails, d keeps its new Date(), so the current time is returned instead of
            // an error.
            d = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l = d.getTime();
        // Integer division drops the milliseconds, giving whole seconds since the epoch.
        return l / 1000;
    }

    /**
     * 获取系统当前时间
     *
     * @return 系统当前时间
     */
    public static String getSystemCurrentTime() {
        // Time of day only, in 24-hour form.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String systemTime = format.format(new Date());
        return systemTime;
    }

    /**
     * 获取系统时间
     *
     * @param dateFormat 日期格式，为空时使用 yyyy-MM-dd HH:mm:ss
     */
    public static String getSystemTime(String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat == null ? "yyyy-MM-dd HH:mm:ss" : dateFormat);
        String systemTime = format.format(new Date());
        return systemTime;
    }

    /**
     * @return long 秒
     */
    public static Long getNowTime() {
        // Whole seconds since the epoch, the same unit string2TimeStemp returns and
        // timeStemp2String expects.
        return System.currentTimeMillis() / 1000;
    }

}
