/*
 * Static, stateless helpers that turn milliseconds into countdown text, a month and day into a
 * zodiac sign name, and a birth date into age in full years.
 */
package com.welledex.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 与业务有关的小工具：答题倒计时、星座、年龄
 */
public class AppUtil {
    /** 星座，下标0为1月上旬（摩羯座），下标i为i月下旬起的星座 */
    private static final String[] STAR_SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** 每月换星座的日子，1月到12月 */
    private static final int[] STAR_SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * 倒计时显示为"秒:百分秒"，例如20000毫秒为"20:00"，1250毫秒为"01:25"，0或负数为"00:00"
     */
    public static String getCountDownTime(long millisUntilFinished) {
        if (millisUntilFinished < 0) {
            millisUntilFinished = 0;
        }
        // Seconds are never folded into minutes, and hundredths are truncated: 65432 gives
        // "65:43", and 123456 gives "123:45", with the first field growing past two digits.
        return String.format(Locale.US, "%02d:%02d", millisUntilFinished / 1000, millisUntilFinished % 1000 / 10);
    }

    /**
     * 星座，month为1-12，例如3月21日为"白羊座"
     */
    public static String getStarSign(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Below the month's start day, index month-1 is used; otherwise index month. So a 12 with
        // day 22 reads index 12, the last entry, which is why the table holds 13 names. day itself
        // is not checked.
        return day < STAR_SIGN_START_DAYS[month - 1] ? STAR_SIGNS[month - 1] : STAR_SIGNS[month];
    }

    /**
     * 到今天的周岁，生日为null或在今天之后时为0
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Calendar.MONTH counts from 0 on both sides, so comparing months directly is still
        // correct.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // 今年的生日还没到
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            // Someone born on the 29th of the second month counts a year younger on the 28th of a
            // non-leap year and ages on the first of the next month.
            age--;
        }
        // A birthday later than today gives a negative difference, which is raised to 0.
        return Math.max(age, 0);
    }
}
