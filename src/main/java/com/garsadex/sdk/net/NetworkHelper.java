/*
 * Static helpers that read the device's network state from Android system services and return it
 * as strings, integers or NetworkInfo objects. Many methods look up WifiManager,
 * ConnectivityManager or TelephonyManager from the passed context's application context. Every
 * active-network query goes through the private getActiveNetworkInfo(), which uses GarsadexCore's
 * context and throws until GarsadexCore has one. Wi-Fi details are built in layers: getWifiInfo
 * feeds getWiFiSSID and getWiFiIPAddress, intToIp turns DHCP and Wi-Fi integers into dotted
 * strings, and getWiFiCheckInfo joins SSID and gateway. Exceptions from Wi-Fi and reflection calls
 * are mostly logged and turned into empty strings, null or false rather than rethrown.
 */
package com.garsadex.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NetworkHelper {
    /**
     * Values returned by getNetworkType and accepted by getNetworkCheckInfo; they are not the
     * NETWORK_TYPE_* codes of NetworkMonitorBridge, which start at 1.
     */
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_WIFI = 1;
    private static final String TAG = "NetworkInfoHelper";
    /**
     * The string intToIp produces for 0, which getWiFiCheckInfo treats the same as a missing SSID
     * or gateway.
     */
    protected static final String DEFAULT_ADDR = "0.0.0.0";

    /**
     * Returns true only when a WifiManager exists and its disconnect() reports success; a missing
     * service, a false result or any exception gives false, and the exception is logged.
     */
    public static boolean disconnectWiFi(Context context) {
        try {
            WifiManager wifiManager =
                    (WifiManager)
                            context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            return ((wifiManager != null) && wifiManager.disconnect());
        } catch (Exception e) {
            SFLogN.error2(
                    TAG, "disconnectWiFi failed.", "disconnect exception occured", e);
            return false;
        }
    }

    /**
     * Returns NetworkInfo.toString() of the active network, or "Unknown" when there is none; like
     * every active-network lookup here it throws RuntimeException if GarsadexCore has no context.
     */
    public static String dumpActiveNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "Unknown";
        }
        return info.toString();
    }

    /**
     * Lists every network known to the passed context's ConnectivityManager, not just the active
     * one; "Unknown" is returned only when the service is missing, and an empty string when there
     * are no networks.
     */
    public static String dumpAllNetworkInfo(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager)
                        context.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return "Unknown";
        } else {
            StringBuilder builder = new StringBuilder();

            Network[] networks = connectivity.getAllNetworks();
            for (Network network : networks) {
                // Each network's info goes on its own line, and the result ends with a newline.
                // A network that went away in the meantime has no info and is skipped.
                NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                if (networkInfo != null) {
                    builder.append(networkInfo.toString()).append("\n");
                }
            }
            return builder.toString();
        }
    }

    /**
     * The context argument is ignored. The context comes from GarsadexCore, so this throws if
     * GarsadexCore has not been initialised.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return NetworkHelper.getActiveNetworkInfo();
    }

    /**
     * Reads the net.dns1 to net.dns4 system properties by reflection on the static
     * SystemProperties.get(String), keeping their order.
     */
    public static List<String> getDnsServers() {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method =
                    SystemProperties.getMethod(
                            "get",
                            new Class[] {
                                    String.class,
                            });
            List<String> dnsServers = new ArrayList<>();
            final String[] properties = {
                    "net.dns1", "net.dns2", "net.dns3", "net.dns4",
            };
            for (String property : properties) {
                // The receiver is null because get is static; an empty or null value is skipped,
                // and so is an address already listed, so the same address in dns1 and dns2
                // appears once.
                String ip = (String) (method.invoke(null, new Object[] {property}));
                if (!TextUtils.isEmpty(ip) && !dnsServers.contains(ip)) {
                    dnsServers.add(ip);
                }
            }
            // Callers get null, never an empty list, both when no property held an address and
            // when reflection failed.
            return (!dnsServers.isEmpty()) ? dnsServers : null;
        } catch (Exception e) {
            SFLogN.error(TAG, "get dns servers failed.", "", e);
            return null;
        }
    }

    public static String getGatewayIP(Context context) {
        WifiManager wifiManager =
                (WifiManager)
                        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return "";
        try {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            return (dhcpInfo != null) ? intToIp(dhcpInfo.gateway) : "";
        } catch (Exception e) {
            SFLogN.error2(
                    TAG, "getGatewayIP failed", "getDhcpInfo exception occured", e);
            return "";
        }
    }

    /**
     * Mobile check info is only the SIM operator code from getNetworkOperator.
     */
    public static String getMobileCheckInfo(Context context) {
        return getNetworkOperator(context);
    }

    /**
     * networkType uses this class's TYPE_* values as returned by getNetworkType; TYPE_NONE or any
     * other value yields "".
     */
    public static String getNetworkCheckInfo(Context context, int networkType) {
        if (TYPE_MOBILE == networkType) return getMobileCheckInfo(context);
        if (TYPE_WIFI == networkType) return getWiFiCheckInfo(context);
        return "";
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager)
                        context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return "";
        }

        // Outside API 21 and 22 the public getSimOperator() is used directly; only on those two
        // levels is the operator read for the default data subscription through reflection.
        if ((Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.LOLLIPOP)
                && (Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.LOLLIPOP_MR1)) {
            return telephonyManager.getSimOperator();
        }

        Object subscriptionManager =
                context.getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // 通过反射获取默认数据卡的运营商
        try {
            Method method =
                    Class.forName("android.telephony.SubscriptionManager")
                            .getDeclaredMethod("getDefaultDataPhoneId");
            method.setAccessible(true);
            // The default data phone id is passed straight to a getSimOperator overload; API 21
            // declares it with a long parameter and API 22 with an int, which is why two lookups
            // exist.
            Object dataDefalutSlotId = method.invoke(subscriptionManager);
            if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                method =
                        telephonyManager
                                .getClass()
                                .getDeclaredMethod("getSimOperator", new Class[] { long.class });
            } else {
                method =
                        telephonyManager
                                .getClass()
                                .getDeclaredMethod("getSimOperator", new Class[] { int.class });
            }
            method.setAccessible(true);
            Object result = method.invoke(telephonyManager, dataDefalutSlotId);
            // A null result from the reflected call becomes "".
            return (result != null) ? (String) result : "";
        } catch (Exception e) {
            SFLogN.error(TAG, "Reflect get SimOperator failed.");
            // Any reflection failure falls back to the plain getSimOperator() so the caller still
            // gets an operator code.
            return telephonyManager.getSimOperator();
        }
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager)
                        context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The name comes from the network the device is registered on, not the SIM; "" without a
        // TelephonyManager.
        return (telephonyManager != null) ? telephonyManager.getNetworkOperatorName() : "";
    }

    /**
     * Only Wi-Fi and mobile active networks are mapped; any other type, such as VPN or Ethernet,
     * and a missing or unavailable network give TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if ((info != null) && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return TYPE_NONE;
    }

    /**
     * Returns the active network's subtype code, or -1 when there is no active network or it is
     * unavailable.
     */
    public static int getSubType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if ((info != null) && info.isAvailable())
            return info.getSubtype();
        else
            return -1;
    }

    public static String getSubtypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if ((info == null) || (!info.isAvailable())) {
            return "";
        }
        return info.getSubtypeName();
    }

    public static String getWiFiCheckInfo(Context context) {
        String ssid = getWiFiSSID(context);
        String gateway = getGatewayIP(context);
        SFLogN.debug(TAG, "ssid:" + ssid + ", gateway:" + gateway);
        if (TextUtils.isEmpty(ssid)
                || TextUtils.isEmpty(gateway)
                || TextUtils.equals(ssid, NetworkHelper.DEFAULT_ADDR)
                || TextUtils.equals(gateway, NetworkHelper.DEFAULT_ADDR)) {
            return "";
        }
        return String.format(Locale.getDefault(), "%s@%s", ssid, gateway);
    }

    public static String getWiFiIPAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        // Unlike most getters here this returns null, not "", when no WifiInfo is available.
        return (info != null) ? intToIp(info.getIpAddress()) : null;
    }

    /**
     * Returns the SSID without surrounding quotes, or "" when it cannot be found.
     */
    public static String getWiFiSSID(Context context) {
        WifiManager wifiManager =
                (WifiManager)
                        context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return "";
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        // The framework wraps a UTF-8 SSID in double quotes and reports "<unknown ssid>" as a
        // placeholder; only a real name is unquoted here, so a quoted Home becomes Home.
        if (!TextUtils.isEmpty(ssid) && !ssid.equalsIgnoreCase("<unknown ssid>")) {
            int length = ssid.length();
            if ((length >= 2) && (ssid.charAt(0) == '"') && (ssid.charAt(length - 1) == '"')) {
                ssid = ssid.substring(1, length - 1);
            }
            return ssid;
        } else {
            // Fallback: match the connection's network id against the saved configurations; -1
            // means the connection has no id, so there is nothing to match.
            int net_id = wifiInfo.getNetworkId();
            if (net_id == -1)
                return "";

            List<WifiConfiguration> configuredNetworks = null;
            try {
                configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks == null) {
                    return "";
                }
            } catch (Exception e) {
                SFLogN.error2(TAG, "getWiFiSSID failed.", "getConfiguredNetworks exception occured", e);
                return "";
            }
            // The first configuration with the same id wins; its SSID is unquoted the same way,
            // and an empty one gives "".
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.networkId == net_id) {
                    if (!TextUtils.isEmpty(wifiConfiguration.SSID)) {
                        ssid = wifiConfiguration.SSID;
                        int len = ssid.length();
                        if ((len >= 2) && (ssid.charAt(0) == '"') && (ssid.charAt(len - 1) == '"'))
                            ssid = ssid.substring(1, len - 1);
                    } else {
                        ssid = "";
                    }
                    return ssid;
                }
            }
        }
        // Reached only when no configuration matched, so the unresolved value from WifiInfo is
        // returned as is, which may be "<unknown ssid>", "" or null.
        return ssid;
    }

    /**
     * Uses the application context of the given context, so an activity is not kept.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager =
                (WifiManager)
                        context.getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            SFLogN.error2(
                    TAG, "getWifiInfo failed.", "getSystemService WIFI_SERVICE ret null.");
            return null;
        }
        // Stays null if getConnectionInfo throws; the exception is logged, not passed on.
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            SFLogN.error2(
                    TAG, "getWifiInfo failed",
                    "getConnectionInfo failed,exception occured.",
                    e);
        }
        return wifiInfo;
    }

    /**
     * The lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1. Masking each shifted
     * value with 0xFF drops the sign bits that >> copies in when the top octet is 128 or more, and
     * Locale.US keeps the digits ASCII whatever the default locale.
     */
    private static String intToIp(int ipAddress) {
        return String.format(
                Locale.US,
                "%d.%d.%d.%d",
                (ipAddress & 0xFF),
                (ipAddress >> 8) & 0xFF,
                (ipAddress >> 16) & 0xFF,
                (ipAddress >> 24) & 0xFF);
    }

    /**
     * Only checks that connectivity is possible on the active network; isNetworkConnected below is
     * the stricter test.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null) && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null) && info.isConnected();
    }

    public static boolean isWiFiConnected(Context context) {
        // Unlike the other checks, this one uses the passed context rather than GarsadexCore's.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)
                        context.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only for a connected active network of Wi-Fi type; a missing service, no active
        // network or a connected mobile network gives false.
        return (info != null)
                && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Every context-taking NetworkInfo lookup in this class routes here. It throws
     * RuntimeException when GarsadexCore has no context yet.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        Context context;
        context = GarsadexCore.getContext();
        if (context == null) {
            SFLogN.error(TAG, "you have to call GarsadexCore init func");
            throw new RuntimeException("you have to call GarsadexCore init func");
        }
        // Asks GarsadexCore's context itself for the service, not its application context.
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
