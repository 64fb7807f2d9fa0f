/*
 * Converts between Date values and several fixed text patterns, builds localized chat labels such
 * as last-seen text, and measures gaps in seconds or calendar days. SimpleDateFormat is not safe
 * for concurrent use, so each use of a formatter here is wrapped in a synchronized block on that
 * formatter. Methods that work in UTC switch a shared static formatter's zone to UTC and leave it
 * there, so later calls on the same formatter, including plain parses and formats, also run in
 * UTC. Instance methods are reached through the singleton from getInstance, which holds the device
 * date and time formats and the Android context used for string resources.
 */
package com.milenex.inphochat.utils;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarUtils {

    /**
     * Created during class initialization, so the instance fields below read
     * ContextUtils.getContext() at that moment; a context must be available before anything first
     * touches this class.
     */
    private static final CalendarUtils instance = new CalendarUtils();
    private final static Logger logger = LoggerFactory.getLogger(CalendarUtils.class);
    /**
     * Shared by the UTC string methods and the send-time parsers; its zone starts as the default
     * one, becomes UTC after the first call that sets it, and stays UTC for every later format or
     * parse.
     */
    private final static DateFormat simpleDateformatToString = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss",Locale.getDefault());
    /**
     * Like simpleDateformatToString, several methods set this one to UTC and never restore it, so
     * methods that only format or parse with it follow whichever zone was last set.
     */
    private final static DateFormat simpleDateFormat12 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    private final static DateFormat simpleDateFormat14 = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
    /**
     * Scratch calendars reused by several instance methods; each call overwrites them with setTime
     * before reading, so no value carries over between calls.
     */
    private final Calendar calendar1 = Calendar.getInstance();
    private final Calendar calendar2 = Calendar.getInstance();
    private final DateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss.SSS");
    private final DateFormat simpleDateFormat2 = new java.text.SimpleDateFormat("EEE, d/M/yyyy",Locale.getDefault());
    private final DateFormat simpleDateFormat4 = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.getDefault());
    private final DateFormat simpleDateFormat8 = new SimpleDateFormat("h:mm a",Locale.getDefault());
    private final DateFormat simpleDateFormat9 = new SimpleDateFormat("d/M/yyyy h:mm a",Locale.getDefault());
    private final DateFormat simpleDateFormat10 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
    private final DateFormat simpleDateFormat11 = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());

    /**
     * These follow the device's date and time settings through Android's DateFormat and are read
     * once, when the singleton is built.
     */
    private final DateFormat defaultDateFormat  = android.text.format.DateFormat.getDateFormat(ContextUtils.getContext());
    private final DateFormat defaultTimeFormat = android.text.format.DateFormat.getTimeFormat(ContextUtils.getContext());
    private final DateFormat defaultWeekFormat = new SimpleDateFormat("EEE");

    private final Context context = ContextUtils.getContext();

    private CalendarUtils() {
    }

    public static DateFormat getSimpleDateFormat12() {
        return simpleDateFormat12;
    }

    public static DateFormat getSimpleDateformatToString() {
        return simpleDateformatToString;
    }

    public static CalendarUtils getInstance() {
        return instance;
    }

    /**
     * Formats the current moment as UTC text and parses it back with the same formatter, which
     * drops the milliseconds: 12:00:00.750 comes back as 12:00:00.000.
     */
    public static Date GetUTCdatetimeAsDate()
    {
        return StringDateToDate(GetUTCdatetimeAsString());
    }


    public static Date GetUTCdatetimeAsDate(Date date)
    {
        return StringDateToDate(GetUTCdatetimeAsString(date));
    }


    public static String getFlagTimeFormat(Date date)
    {
        synchronized (simpleDateFormat14) {
            return simpleDateFormat14.format(date);
        }
    }

    /**
     * Renders in UTC to whole seconds, with the literal T between date and time; the zone set here
     * persists on the shared formatter.
     */
    public static String GetUTCdatetimeAsString(Date date)
    {
        synchronized (simpleDateformatToString) {
            simpleDateformatToString.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = simpleDateformatToString.format(date);

            return utcTime;
        }
    }
    public static String GetUTCdatetimeAsString()
    {
        synchronized (simpleDateformatToString) {
            simpleDateformatToString.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTime = simpleDateformatToString.format(new Date());
            return utcTime;
        }
    }

    /**
     * Reads the text as UTC. Unparsable text falls back to the current moment instead of null, and
     * the result passes through GetUTCdatetimeAsDate, so it never carries milliseconds.
     */
    public static Date getUTCDateFromNormalString(String date)
    {
        java.util.Date endTime = null;
        synchronized (simpleDateFormat12) {
            try {
                simpleDateFormat12.setTimeZone(TimeZone.getTimeZone("UTC"));
                endTime = simpleDateFormat12.parse(date);
            } catch (ParseException e) {
            }
        }
        if(endTime == null)
            endTime = new Date();

        return GetUTCdatetimeAsDate(endTime);
    }


    /**
     * Parses in the shared formatter's current zone, which is UTC only once a UTC method has run;
     * prints the error and returns null when the text does not match.
     */
    public static Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        try
        {
            synchronized (simpleDateformatToString) {
                dateToReturn = simpleDateformatToString.parse(StrDate);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Gives the absolute gap between the date and now in whole seconds, ignoring direction: a date
     * 90.6 s in the past and one 90.6 s in the future both give 90.
     */
    public Long getIntervalSeconds(Date date) {
        calendar1.setTime(date);
        calendar2.setTime(new Date());

        long time1 = calendar1.getTimeInMillis();
        long time2 = calendar2.getTimeInMillis();

        long diff = Math.abs(time2 - time1) / 1000;

        return diff;
    }


    /**
     * <code>getDateDiff</code> use for return last seen text of account
     * if less than 5s ago and not offline = "online"
     * if same day = "today"
     * if previous day = "yesterday"
     * older = just return date of that
     */
    public String getDateDiff(Date date, boolean isOffline) {
        // The seconds difference uses elapsed time, the day difference counts calendar days.
        // A date in the future gives negative seconds, which also passes the under-5 check.
        Date now = new Date();

        // TimeUnit conversion truncates, so a gap of 4999 ms counts as 4 seconds and still shows
        // online.
        long secs = getDateDiff(date,now,TimeUnit.SECONDS);
        long diff = calendarDayDiff(date, now);

        System.out.println("[Date] ======================================");

        // The branches are checked in order, so a recent date shows online before any day check is
        // made; when offline, the same date falls through to the today label.
        if (secs < 5 && !isOffline) {
            return context.getString(R.string.last_seen_online);
        } else if (diff == 0) {
            return MessageFormat.format("{0}{1}", context.getString(R.string.last_seen_today_at), getTimeChatWithAMPM(date));
        } else if (diff == 1) {
            return MessageFormat.format("{0}{1}", context.getString(R.string.last_seen_yesterday_at), getTimeChatWithAMPM(date));
        } else {
            return MessageFormat.format("{0}{1}", context.getString(R.string.last_seen), getDateChatWithAMPM(date));
        }
    }

    /**
     * The result is positive when d2 is later than d1; the millisecond gap is truncated toward
     * zero into the requested unit.
     */
    public static synchronized long getDateDiff(Date d1, Date d2, TimeUnit unit) {
        long diff = d2.getTime() - d1.getTime();

        return unit.convert(diff,TimeUnit.MILLISECONDS);
    }

    /**
     * Counts calendar days in the default zone by moving both dates to midnight: 23:50 on one day
     * and 00:10 on the next are 20 minutes apart but give 1.
     */
    private static long calendarDayDiff(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        for (Calendar c : new Calendar[]{c1, c2}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding instead of dividing exactly keeps the count right when a daylight-saving change
        // makes a day 23 or 25 hours long.
        return Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000d);
    }

    /**
     * get time with am/pm format in Lowercase string
     */
    private synchronized String getTimeChatWithAMPM(Date date) {
        // Lowercases the AM/PM marker, so 3:07 PM becomes 3:07 pm where the locale's marker is PM.
        synchronized (simpleDateFormat8) {
            return simpleDateFormat8.format(date).toLowerCase(Locale.getDefault());
        }
    }

    private String getDateChatWithAMPM(Date date) {
        synchronized (simpleDateFormat9) {
            return simpleDateFormat9.format(date).toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Builds the chat list label: the same calendar day gives the time, the day before gives the
     * yesterday string, and anything else, including dates after today (a negative day count),
     * gives the device date format.
     */
    public String getTimeDiff(Date timestamp) {
        calendar1.setTime(timestamp);
        calendar2.setTime(new Date());

        if (calendarDayDiff(timestamp, calendar2.getTime()) == 0) {
            return getChatTimeFormat(timestamp);
        } else if (calendarDayDiff(timestamp, calendar2.getTime()) == 1) {
            return context.getString(R.string.last_seen_yesterday);
        } else {
            return getThreadHeader(timestamp);
        }
    }

    public String getReviewTimeFormat(Date timestamp) {
        calendar1.setTime(timestamp);
        synchronized (defaultDateFormat) {
            return defaultDateFormat.format(calendar1.getTime());
        }
    }

    public synchronized String getChatTimeFormat(Date timestamp) {
        calendar1.setTime(timestamp);
        return getTimeChatWithAMPM(calendar1.getTime());
    }

    /**
     * Joins the abbreviated weekday and the device date format with a comma between them.
     */
    public String getTimeHeader(Date timestamp) {
        String dayOfWeek = null;
        synchronized (defaultWeekFormat) {
            dayOfWeek = defaultWeekFormat.format(timestamp);
        }
        String defaultDateFormat = null;
        synchronized (this.defaultDateFormat) {
            defaultDateFormat = this.defaultDateFormat.format(timestamp);
        }
        if (dayOfWeek != null && defaultDateFormat != null) {
            return String.format("%s, %s", dayOfWeek, defaultDateFormat);
        }
        synchronized (simpleDateFormat2) {
            return simpleDateFormat2.format(timestamp);
        }
    }

    public String getThreadHeader(Date timestamp) {
        synchronized (defaultDateFormat) {
            return defaultDateFormat.format(timestamp);
        }
    }

    /**
     * Writes the date in the formatter's current zone, then reads it back as UTC. When an earlier
     * call has already left the formatter in UTC, the two zones match and the result is the same
     * instant without milliseconds. Returns null if parsing fails.
     */
    public Date getPromotionTime(Date date) {
        Date endTimePromotion = null;
        try {
            synchronized (simpleDateFormat12) {
                String string = simpleDateFormat12.format(date);
                simpleDateFormat12.setTimeZone(TimeZone.getTimeZone("UTC"));
                endTimePromotion = simpleDateFormat12.parse(string);
            }
        } catch (ParseException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error parsing date", e);
        }
        return endTimePromotion;
    }

    /**
     * Reads yyyy-MM-dd HH:mm:ss text as UTC; returns null when the text does not match.
     */
    public Date getPromotionTime(String date) {
        Date endTimePromotion = null;
        try {
            synchronized (simpleDateFormat12) {
                simpleDateFormat12.setTimeZone(TimeZone.getTimeZone("UTC"));
                endTimePromotion = simpleDateFormat12.parse(date);
            }
        } catch (ParseException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error parsing date", e);
        }
        return endTimePromotion;
    }

    /**
     * Holds the formatter's lock while calling getSendTime(String), which takes the same lock
     * again; Java monitors are reentrant, so this does not block.
     */
    public Date getSendTime(Date sendTime) {
        synchronized (simpleDateformatToString) {
            String sendString = simpleDateformatToString.format(sendTime);
            return getSendTime(sendString);
        }
    }

    public Date getSendTime(String date) {
        Date send = null;
        try {
            synchronized (simpleDateformatToString) {
                simpleDateformatToString.setTimeZone(TimeZone.getTimeZone("UTC"));
                send = simpleDateformatToString.parse(date);
            }
        } catch (ParseException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error parsing date", e);
        }
        return send;
    }

    public Date getSentTime() {
        return new Date();
    }

    /**
     * Uses the default zone and locale, down to milliseconds; this formatter is never switched to
     * UTC.
     */
    public String getSentTime(Date date) {
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    public String getCouponTime(Date timeRedeem) {
        synchronized (simpleDateFormat12) {
            return simpleDateFormat12.format(timeRedeem);
        }
    }

    /**
     * Makes the same format-then-reparse-as-UTC round trip as getPromotionTime(Date) but returns
     * text; returns null if any step throws.
     */
    public String getCouponRedeemTime(Date timeRedeem) {
        String result = null;
        try {
            synchronized (simpleDateFormat12) {
                String string = simpleDateFormat12.format(timeRedeem);
                simpleDateFormat12.setTimeZone(TimeZone.getTimeZone("UTC"));
                result = simpleDateFormat12.format(simpleDateFormat12.parse(string));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getExpiredDate(Date timeEndPromotionDate) {
        synchronized (defaultDateFormat) {
            return defaultDateFormat.format(timeEndPromotionDate);
        }
    }

    /**
     * Moves now back by the given number of seconds, so 3600 gives one hour ago. intValue keeps
     * only the low 32 bits, so values beyond the int range wrap, and a null argument throws
     * NullPointerException when unboxed.
     */
    public Date getExactDateDiff(Long second) {
        calendar1.setTime(new Date());
        calendar1.add(Calendar.SECOND, -second.intValue());
        return calendar1.getTime();
    }

    public String formatingDate(Date date) {
        synchronized (simpleDateFormat4) {
            return simpleDateFormat4.format(date);
        }
    }

    /**
     * Both ends must convert or the result is empty: when both texts parse, the result is from -
     * to in the device date format, but a single bad input gives an empty string.
     */
    public String getPromotionDate(String promotionFrom, String promotionTo) {
        String promotionFromDate = "";
        String promotionToDate = "";
        String promotionDate = "";

        promotionFromDate = getPromotionDateFormat(promotionFrom);
        promotionToDate = getPromotionDateFormat(promotionTo);

        if (promotionFromDate.length() > 0 && promotionToDate.length() > 0) {
            promotionDate = MessageFormat.format("{0} - {1}", promotionFromDate, promotionToDate);
        }

        return promotionDate;
    }

    /**
     * Takes simpleDateFormat12's lock and then defaultDateFormat's. Parses in the shared
     * formatter's current zone and returns an empty string on any exception.
     */
    public String getPromotionDateFormat(String promotionDate) {
        try {
            synchronized (simpleDateFormat12) {
                synchronized (defaultDateFormat) {
                    return defaultDateFormat.format(simpleDateFormat12.parse(promotionDate));
                }
            }
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "error getPromotionDateFormat CalendarUtils NULL Error", ex);
        }

        return "";
    }

    /**
     * Parses in the shared formatter's current zone; returns null when the text does not match.
     */
    public Date getStickerTimeFormat(String date) {
        Date parse = null;
        try {
            synchronized (simpleDateFormat12) {
                parse = simpleDateFormat12.parse(date);
            }
        } catch (ParseException e) {
            LoggerUtils.getInstance().writeLogError(logger, "error getStickerTimeFormat CalendarUtils Error ", e);
        }
        return parse;
    }


    /**
     * Returns the current local time with milliseconds, in the form yyyy-MM-dd HH:mm:ss.SSS.
     */
    public String getSqliteFormat() {
        synchronized (simpleDateFormat10) {
            return simpleDateFormat10.format(new Date());
        }
    }

    /**
     * Returns the current moment as UTC text, in the same shape as GetUTCdatetimeAsString().
     */
    public String getAckFormat() {
        synchronized (simpleDateformatToString)
        {
            simpleDateformatToString.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateformatToString.format(new Date());
        }
    }

    /**
     * Returns the current local time as 14 digits, to the second.
     */
    public String getGroupJIDFormat() {
        synchronized (simpleDateFormat11) {
            return simpleDateFormat11.format(new Date());
        }
    }

    /**
     * The comparison is strictly after, so a moment equal to expiredTime is not yet expired.
     */
    public boolean isExpired(Date expiredTime) {
        Date sendTime = CalendarUtils.getInstance().getSentTime();
        return sendTime.after(expiredTime);
    }

    /**
     * Formats epoch milliseconds in the shared formatter's current zone; returns null if
     * formatting throws.
     */
    public String getStringDate(long time) {
        try {
            synchronized (simpleDateFormat12) {
                return simpleDateFormat12.format(new Date(time));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
