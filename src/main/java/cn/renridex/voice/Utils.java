/*
 * Formats the current local time as a 24-hour date-time string followed by an am/pm marker.
 */
package cn.renridex.voice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static String showTime(){
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss a");// a为am/pm的标记
        Date date = new Date();// 获取当前时间
        return sdf.format(date);
    }

}
