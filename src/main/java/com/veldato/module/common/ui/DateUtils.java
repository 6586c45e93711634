/*
 * Turns millisecond timestamps into display strings. getRelativeTime gives a Chinese relative
 * phrase measured from now, and the three format methods render fixed patterns in the default time
 * zone.
 */
package com.veldato.module.common.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 将毫秒 时间转换成 时间字符串 例如 3分钟前
     *
     * @param millis
     * @return 相对时间描述
     */
    public static String getRelativeTime(long millis) {
        // Formatting now to whole seconds and parsing it back drops the milliseconds, so the
        // difference is counted from the start of the current second.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String nowTime = sim.format(date);
        try {
            date = sim.parse(nowTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long currentTime = date.getTime();
        // A timestamp 330000 ms old gives 330 seconds, which is under 1800 and returns "5分钟前". A
        // future timestamp gives a negative count and returns "刚刚".
        int second = (int) ((currentTime - millis) / 1000);
        if (second < 60) { //小于60秒前
            return "刚刚";
        } else if (second < 1800) { //小于半个小时前
            return second / 60 + "分钟前";
        } else if (second < 3600) { //小于1个小时前
            return "半小时前";
        } else if (second < 86400) { //小于一天前
            return second / 3600 + "小时前";
        } else if (second < 1296000) { //小于15天
            return second / 86400 + "天前";
        } else if (second < 2592000) { //小于一个月
            return "半个月前";
        } else if (second < 15552000) { //小于半年
            return second / 2592000 + "月前";
        } else if (second < 31104000) { //小于一年
            return "半年前";
        } else if (second >= 31104000) { //大于等于一年
            return second / 31104000 + "年前";
        }
        return "";
    }

    /**
     * 将millis 转成 yyyy.MM.dd HH:mm
     *
     * @param millis
     * @return
     */
    public static String formatDateDot(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(millis);
        return format.format(date);
    }

    /**
     * 将millis 转成 yyyy年MM月dd日  HH:mm
     *
     * @param millis
     * @return
     */
    public static String formatDateChinese(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Date date = new Date(millis);
        return format.format(date);
    }

    /**
     * 将millis 转成 HH:mm
     *
     * @param millis
     * @return
     */
    public static String formatHourMinute(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(millis);
        return format.format(date);
    }
}
