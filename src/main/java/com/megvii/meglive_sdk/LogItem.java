/*
 * Log entry whose contents map is seeded with "__time__", the creation time in whole seconds since
 * the Unix epoch; for example, 5,999 ms truncates to 5.
 */
package com.megvii.meglive_sdk;

import java.util.HashMap;
import java.util.Map;

public class LogItem
{
    public Map<String, Object> contents;
    
    public LogItem() {
        contents = new HashMap<String, Object>();
        contents.put("__time__", (int) (System.currentTimeMillis() / 1000L));
    }
}
