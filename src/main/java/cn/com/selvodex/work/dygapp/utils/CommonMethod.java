/*
 * Static helpers for an Android app: reading the installed version, clearing cached files,
 * checking a permission and network state, converting dp/sp to pixels, mapping between numeric
 * work-type codes and display names, appending a token to a URL, storing one accurate location
 * fix, detecting an HTTP proxy, and Base64-encoding a file. The methods share no state.
 * clearAllData is the only caller of clearCacheFolder here. getTypeName and StringToWorkType are
 * mirror tables and must be edited together.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class CommonMethod {
    /**
     * Returns this app's versionCode, or -1 when the package manager cannot find the package.
     */
    public static int getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }
        return code;
    }

    /**
     * Returns this app's versionName; if the lookup fails, the exception is printed and "" is
     * returned.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    /**
     * Being static synchronized, concurrent calls lock on the class and run one at a time. Each
     * folder is cleared with an age of zero days, so anything older than now goes. A toast appears
     * only when isCallBack is true and the external folders counted at least one deletion. Any
     * Throwable is printed and swallowed, so callers get no failure signal.
     */
    public static synchronized void clearAllData(Context context, final boolean isCallBack) {
        try {
            int delNum = 0;
            final File iCacheDir = context.getCacheDir();
            // deletions in the internal cache are not counted
            clearCacheFolder(new File(iCacheDir.getAbsolutePath()), 0);
            File external = context.getExternalCacheDir();
            String esd = "";
            // An external folder is cleared only when its storage is mounted; otherwise esd keeps
            // its previous value.
            if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(external))) {
                esd = external.getAbsolutePath();
            }
            if (!TextUtils.isEmpty(esd)) {
                delNum += clearCacheFolder(new File(esd), 0);
            }
            external = context.getExternalFilesDir(null);
            if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(external))) {
                esd = external.getAbsolutePath();
            }
            if (!TextUtils.isEmpty(esd)) {
                delNum += clearCacheFolder(new File(esd), 0);
            }

            if (delNum > 0) {
                if (isCallBack) {
                    ToastUtils.showToast(context, "清理缓存成功", false);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursively deletes entries older than numDays days and returns how many files and
     * directories were removed. A subdirectory is emptied first and then tried for deletion, which
     * only succeeds once it is empty. For example, numDays 0 gives a maximum age of 0 ms, so
     * everything modified before now is deleted, while numDays 2 gives 172800000 ms.
     */
    static int clearCacheFolder(File dir, int numDays) {
        int delNum = 0;
        if (dir != null) {
            Log.i("Info", "dir:" + dir.getAbsolutePath());
            // A directory with this exact name is skipped at any depth, contents included, and
            // counts as zero deletions.
            if ("sangforlogs".equals(dir.getName())) {
                return 0;
            }
            if (dir.isDirectory()) {
                try {
                    // If listFiles returns null, the exception lands in the catch below, which
                    // also abandons this folder's remaining children; deletions already counted
                    // are kept.
                    for (File child : dir.listFiles()) {
                        if (child.isDirectory()) {
                            delNum += clearCacheFolder(child, numDays);
                        }
                        long diff = new Date().getTime() - child.lastModified();
                        long maxLiveTime = 1000L * 60 * 60 * 24 * numDays;
                        // Entries within the allowed age, or stamped at or after now, are kept.
                        if (diff <= maxLiveTime) {
                            continue;
                        } else {
                            Log.i("CommonMethod", "file name:" + child.getName());
                            if (child.delete()) {
                                delNum++;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("CommonMethodInfo", String.format("Failed to clean the cache, result %s", e.getMessage()));
                }
            }
        }
        return delNum;
    }

    /**
     * 检查权限的方法
     *
     * @param permission 具体的权限字段，「例如：Manifest.permission.WRITE_EXTERNAL_STORAGE」
     */
    public static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        }
        return true;

    }

    public static int dp2px(Context context, float dpVal) {
        // Truncates instead of rounding: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spVal) {
        // Uses the scaled density, so the result follows the user's font size; the fraction is
        // truncated as in dp2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
    }

    /**
     * Codes "0" to "5" map to names; any other code gives null, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static String getTypeName(String Type) {
        String typeName = null;
        switch (Type) {
            case "0":
                typeName = "集团OA";
                break;
            case "1":
                typeName = "科OA";
                break;
            case "2":
                typeName = "长江药OA";
                break;
            case "3":
                typeName = "NC待办";
                break;
            case "4":
                typeName = "门户单据";
                break;
            case "5":
                typeName = "消息提醒";
                break;

        }
        return typeName;
    }

    /**
     * The inverse of getTypeName; unknown names give "".
     */
    public static String StringToWorkType(String workname) {
        String type = "";
        switch (workname) {
            case "集团OA":
                type = "0";
                break;
            case "科OA":
                type = "1";
                break;
            case "长江药OA":
                type = "2";
                break;
            case "NC待办":
                type = "3";
                break;
            case "门户单据":
                type = "4";
                break;
            case "消息提醒":
                type = "5";
                break;

        }
        return type;
    }

    /**
     * Uses "&" when a "?" appears anywhere in the URL and "?" otherwise. For example, "a.html?x=1"
     * with token "t" gives "a.html?x=1&token=t", and "a.html" gives "a.html?token=t". The token is
     * not encoded.
     */
    public static String addUrlToken(String url, String token) {
        String token_url = "";
        if (url != null && url.contains("?")) {
            token_url = url + "&token=" + token;
        } else {
            token_url = url + "?token=" + token;
        }
        return token_url;
    }

    /***
     * 获取当前定位位置
     */
    public static void getLocation(final Context context) {
        // Returns at once; fixes arrive in the listener every 5 s. The privacy consent flags are
        // set before the client is constructed. Any setup exception is printed and locating never
        // starts.
        try {
            AMapLocationClient.updatePrivacyAgree(context, true);
            AMapLocationClient.updatePrivacyShow(context, true, true);
            //声明AMapLocationClient类对象
            final AMapLocationClient locationClient;
            //声明定位回调监听器
            AMapLocationListener myAMapLocationListener;
            //声明AMapLocationClientOption对象
            AMapLocationClientOption mLocationOption = null;
            locationClient = new AMapLocationClient(context);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //周期性定位5s
            mLocationOption.setInterval(5000);
            //设置返回逆地址信息
            mLocationOption.setNeedAddress(true);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(mLocationOption);
            //设置定位回调监听
            myAMapLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation location) {
                    if (location != null) {
                        if (location.getErrorCode() == 0) {
                            SharedPreUtil mSharedPreUtil = new SharedPreUtil(context);
                            float positioningAccuracy = location.getAccuracy(); //获取精确度
                            // Only fixes under 500 m accuracy are stored, as strings, before the
                            // client is stopped and destroyed. Locating therefore repeats until
                            // such a fix arrives, and error fixes are only logged.
                            if (positioningAccuracy < 500) {
                                //保存经纬度
                                mSharedPreUtil.setParam("last_location_latitude", "" + location.getLatitude());
                                mSharedPreUtil.setParam("last_location_longitude", "" + location.getLongitude());
                                locationClient.stopLocation();
                                locationClient.onDestroy();
                            }
                        } else {
                            //定位失败
                            Logger.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                        }
                    }

                }
            };
            //设置定位监听
            locationClient.setLocationListener(myAMapLocationListener);
            //开启定位监听
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否已经设置的wifi代理
    public static boolean isWifiProxy(Context context) {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        // On API 14 and later the proxy is read from JVM system properties. A missing port becomes
        // -1, and a non-numeric port throws NumberFormatException to the caller.
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        // True only when a non-empty host and a port other than -1 are both present; a host
        // without a port gives false.
        return ((!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1));
    }

    /**
     * 将文件转换为字符串
     */
    public static String filetoString( Context context,String filePath ) {
        // Reads the whole file into a buffer sized from its length and encodes it with DEFAULT
        // flags, which insert line breaks. On any failure the exception goes to the crash
        // reporter, a toast is shown and null is returned.
        String uploadBuffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            byte[] b = new byte[(int)file.length()];
            fis.read(b);
            fis.close();
            uploadBuffer = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            ToastUtils.showToast(context, "文件转换异常！", false);
        }
        return uploadBuffer;

    }



}
