/*
 * Shared constants and process-wide switches, kept in one static holder and read directly by class
 * name. It holds a table of encryption mode names, three mutable flags, log location names,
 * command strings, on/off values and integer codes grouped in nested classes.
 */
package zpl;

public class ZPLConst
{
    /**
     * Positions run from 0 for "OPEN" to 9 for the last entry, so inserting or reordering entries
     * shifts every later index.
     */
    public static final String[] EncryptionMode = new String[]{"OPEN", "WEP", "WPA2-PSK", "WPA/WPA2-PSK", "WPA-PSK", "WPA", "WPA2", "SAE", "WPA3-WPA2-PSK-MIX", "UNKNOW"};

    /**
     * These flags are not final and start false, so all code in the process shares them and they
     * stay off until something sets them.
     */
    public static boolean isWriteLog = false;
    public static boolean isLog = false;
    public static boolean isHex = false;

    public static final String FOLDER = "HPRT_SDK";
    public static final String FOLDER_NAME = "SDK_log.txt";

    public static class CommandString
    {
        public static final String RESET_PRINTER = "reset_printer";
        public static final String SAVE_PARAM_ZONE = "save_param_zone";
        public static final String PROCESS_ID = "process_id";
        public static final String JOB_MONITOR = "job_monitor";
    }

    public static class JobMonitor
    {
        public static final String OFF = "off";
        public static final String ON = "on";
    }

    public static class MissedKey
    {
        public static final int MISSED_TASK_RESULT_FINISH = 256;
        public static final int MISSED_TASK_RESULT_ERROR = 257;
        public static final int CLEAN_MISSED_TASK = 2;
    }

    /**
     * Declared without static, yet its compile-time constants are read as ZPLConst.Key.NAME with
     * no instance; the values are not in name order, for example 121 sits between 120 and 122.
     */
    public class Key
    {
        public static final int SET_WIFI_MODE = 120;
        public static final int SET_AP_SSID = 122;
        public static final int SET_AP_PASSWORD = 123;
        public static final int SET_STA_ENCRYPTION = 121;
        public static final int SET_STA_SSID = 124;
        public static final int SET_STA_PASSWORD = 125;
        public static final int SET_AP_IP = 128;
        public static final int SET_STA_IP = 129;
        public static final int SET_WIFI_DHCP = 130;
        public static final int SET_WIFI_SWITCH = 132;
        public static final int SET_STA_GATEWAY = 133;
        public static final int SET_STA_NETMASK = 134;

        public static final int SET_SPEED = 202;
        public static final int SET_DENSITY = 203;
        public static final int SET_PRINT_WIDTH = 204;
        public static final int RE_PRINT_SWITCH = 236;
        public static final int SET_CLIENT_ID = 405;
    }
}
