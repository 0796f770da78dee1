/*
 * Holds one shared formatter for year-month-day text with 24-hour time to the second.
 */
package com.megvii.meglive_sdk;

import java.text.SimpleDateFormat;

public class DateFormats
{
    public static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
