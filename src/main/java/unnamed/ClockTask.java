/*
 * Runs an endless background loop that formats the current hour and minute in the fixed GMT+8:00
 * zone into one shared static string. After each pause it asks the shared canvas to repaint only
 * the strip where that string is drawn, and getClockText hands the string to readers.
 */
package unnamed;

import com.prirono.frame.BaseCanvas;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

// 每分钟更新一次时钟文本，并重绘屏幕底部的时钟区域
public final class ClockTask implements Runnable {
    private static String clockText = "";

    public final void run() {
        while(true) {
            TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
            Calendar cal = Calendar.getInstance(tz);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            String hourStr = String.valueOf(hour);
            String minStr = "";
            // Only the minutes get a leading zero and the hour is never padded, so 9:05 becomes
            // "9:05" and 14:30 becomes "14:30".
            if(minute < 10) {
                String prefix = String.valueOf(minStr);
                minStr = (new StringBuffer(prefix)).append("0").toString();
            }

            minStr = String.valueOf(minStr) + String.valueOf(minute);
            clockText = String.valueOf(hourStr) + ":" + minStr;

            try {
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop carries on, so interrupting the thread
                // does not stop it.
                e.printStackTrace();
            }

            // The repaint box is as wide as the text and centred: on a 240-pixel screen a 40-pixel
            // string starts at x = (240 - 40) / 2 = 100, across the bottom fontHeight rows.
            int curClockWidth = ScreenMetrics.font.charsWidth(clockText.toCharArray(), 0, clockText.length());
            int deviceCenter = (ScreenMetrics.screenWidth - curClockWidth) / 2;
            ((Canvas)BaseCanvas.instance).repaint(deviceCenter, ScreenMetrics.screenHeight - ScreenMetrics.fontHeight, curClockWidth, ScreenMetrics.fontHeight);
        }
    }

    public static String getClockText() {
        return clockText;
    }
}
