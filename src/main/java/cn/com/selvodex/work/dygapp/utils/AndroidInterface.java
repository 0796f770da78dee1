/*
 * Exposes methods to page JavaScript through a WebView bridge and routes them to native features:
 * toasts, closing or logging out, data clearing, barcode scanning by a hardware scanner or a scan
 * activity, single-photo capture, label printing, a WeChat invoice picker, and version and
 * location reporting. Results reach the page either as a string return value or by calling named
 * JavaScript functions through AgentWeb. Scan and photo requests start activities with request
 * codes 200 and 201, whose results must be passed back through the static onActivityResult. Label
 * printing needs setLabelView to have been called first, since labels are rendered from those
 * views.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.selvodex.work.dygapp.activity.BaseActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.ScanActivity;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.jchat.model.Constant;
import cn.com.selvodex.work.dygapp.jchat.utils.zxing.encode.EncodingHandler;
import cn.com.selvodex.work.dygapp.model.AppDeviceVO;
import cn.com.selvodex.work.dygapp.model.SuggestionParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.printer.MsgDialog;
import cn.com.selvodex.work.dygapp.printer.MsgHandle;
import cn.com.selvodex.work.dygapp.printer.MultiImagePrint;
import cn.com.selvodex.work.dygapp.wxapi.WxCardSign;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 接收Js调用的Android类.
 */
public class AndroidInterface {
    /**
     * Main-looper handler; bridge calls arrive off the main thread, so UI work such as toasts is
     * posted through it.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());
    /**
     * Kept as an Activity so it can start activities for results; camera and location code also
     * cast it to BaseActivity to request permissions.
     */
    private Activity context;
    /**
     * Label views set by setLabelView: each code bitmap is placed in barView and labelView is then
     * rendered to a bitmap. Both stay null until setLabelView runs.
     */
    private ImageView barView;
    private View labelView;
    private SharedPreUtil sharedPreUtil;
    private IWXAPI api;
    private AgentWeb agent;
    /**
     * Optional hardware scanner; when null, scanning falls back to ScanActivity.
     */
    private ScanDevice scanDevice;

    public AndroidInterface(AgentWeb agent, Activity context, ScanDevice scanDevice) {
        this.agent = agent;
        this.context = context;
        this.scanDevice = scanDevice;
        sharedPreUtil = new SharedPreUtil(context);
    }

    public AndroidInterface(AgentWeb agent, Activity context) {
        this(agent, context, null);
    }

    @JavascriptInterface
    public void callAndroid(final String msg) {
        // The toast is posted to the main thread, while the log after it runs on the calling
        // bridge thread, so the two logged thread names differ.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                Log.i("Info", "main Thread:" + Thread.currentThread());
                Toast.makeText(context.getApplicationContext(), msg + "", Toast.LENGTH_LONG).show();
            }
        });
        Log.i("Info", "Thread:" + Thread.currentThread());
    }

    @JavascriptInterface
    public void callBackFinishActivity() {
        ActivityUtils.finishActivity();
    }

    @JavascriptInterface
    public void loginOut() {
        MyApplicationLike.loginOut(context, "账号已过期，请重新登录！");
    }

    @JavascriptInterface
    public void clearAllData(Boolean isClearToken) {
        // A null flag from the page counts as true, so tokens are cleared by default.
        if (isClearToken == null) {
            isClearToken = true;
        }
        CommonMethod.clearAllData(context, isClearToken);
    }

    @JavascriptInterface
    public void openScanView() {
        openT50PhoneScan(false);
    }

    /**
     * 打开T50手持扫描设备.
     */
    @JavascriptInterface
    public void openT50PhoneScan(boolean isSlowMode) {
        // With a hardware scanner the scan starts in place with no activity result; the scanner is
        // opened only if not already open, and laser mode 4 is used when isSlowMode is true, 8
        // otherwise.
        if (scanDevice != null) {
            if (!scanDevice.isScanOpened()) {
                scanDevice.openScan();
            }
            scanDevice.startScan();
            if (isSlowMode) {
                scanDevice.setScanLaserMode(4);
            } else {
                scanDevice.setScanLaserMode(8);
            }
        } else {
            // Without one, ScanActivity is started with request code 200, whose result
            // onActivityResult passes to the page's getScanResult.
            Intent intent = new Intent(context, ScanActivity.class);
            intent.putExtra("scan_type", "stock");
            intent.putExtra(Constant.REQUEST_SCAN_MODE, Constant.REQUEST_SCAN_MODE_ALL_MODE);
            context.startActivityForResult(intent, 200);
        }
    }

    @JavascriptInterface
    public void openCamera() {
        // Below Android M the picker opens directly; from M on, a missing camera permission is
        // requested and the picker is not opened in that call, so the page has to call again once
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CommonMethod.checkPermission(context, Manifest.permission.CAMERA)) {
                ((BaseActivity) context).requestPermission(Manifest.permission.CAMERA);
            } else {
                openImgGrid();
            }
        } else {
            openImgGrid();
        }
    }

    private void openImgGrid() {
        // Limited to one image, matching onActivityResult, which reads only the first returned
        // item.
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra("TAKE", true); // 是否是直接打开相机
        // Request code 201 routes the result to the photo branch of onActivityResult.
        context.startActivityForResult(intent, 201);
    }

    /**
     * 扫码（200）、拍照（201）的结果交回网页；由发起请求的Activity的onActivityResult调用
     */
    public static void onActivityResult(AgentWeb agent, Activity context, int requestCode, int resultCode, Intent data) {
        // For code 200, only RESULT_OK sends the result string extra to getScanResult; any other
        // result code sends nothing.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                agent.getJsAccessEntrace().quickCallJs("getScanResult", result);
            }
        } else if (requestCode == 201) {
            // For code 201, the picker's result code 1004 marks returned images; the first image's
            // file is turned into a string by CommonMethod.filetoString, wrapped in a TResult with
            // resultCode 0 and sent as JSON to getCameraResult, while a missing or empty list
            // sends nothing.
            if (data != null && resultCode == 1004) {
                //添加图片返回
                List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    ImageItem imageItem = images.get(0);
                    String imagePath = imageItem.path;
                    String s = CommonMethod.filetoString(context, imagePath);
                    TResult<String> result = new TResult<String>();
                    result.setResultCode("0");
                    result.setData(s);
                    String json = new Gson().toJson(result);
                    agent.getJsAccessEntrace().quickCallJs("getCameraResult", json);
                }
            }
        }
    }

    @JavascriptInterface
    public void printLabel(String json, String ip) {
        // The IP is only saved to preferences here under brother_printer_ip; createBarImg does not
        // receive it.
        sharedPreUtil.setParam("brother_printer_ip", ip);
        Gson gsonParse = new Gson();
        // The JSON must be an array of AppDeviceVO objects; the TypeToken keeps the generic list
        // type so Gson can build the list.
        List<AppDeviceVO> devices = gsonParse.fromJson(json, new TypeToken<List<AppDeviceVO>>() {
        }.getType());
        createBarImg(devices);
    }

    /**
     * Builds one label image per device and prints them all as a single job: code bitmaps are made
     * on a background thread, then drawn into files on the main thread.
     */
    public void createBarImg(final List<AppDeviceVO> devices) {
        final MsgDialog msgDialog = new MsgDialog(context);
        final MsgHandle itemMsgHandle = new MsgHandle(context, msgDialog);
        // A MESSAGE_CREATE_LABEL message is queued before generation begins; the same handle and
        // dialog are later given to the print job.
        itemMsgHandle.sendMessage(itemMsgHandle.obtainMessage(MsgHandle.MESSAGE_CREATE_LABEL));

        new AsyncTask<List<AppDeviceVO>, Void, List<Bitmap>>() {

            @Override
            protected List<Bitmap> doInBackground(List<AppDeviceVO>... params) {
                List<Bitmap> outList = new ArrayList<Bitmap>();
                try {
                    // Iterates the captured devices list rather than params; an exception ends the
                    // loop, so only bitmaps made before it are returned and printed.
                    for (AppDeviceVO item : devices) {
                        // The caption is cworgname plus three spaces, then dstartdate, with the
                        // name part dropped when empty; for example, name "A" and date "D" give "A
                        // D".
                        Bitmap imageBit = EncodingHandler.create2Code(item.getDevcode(), CommonMethod.sp2px(context, 16f),
                                (TextUtils.isEmpty(item.getCworgname()) ? "" : item.getCworgname() + "   ") + item.getDstartdate(),
                                CommonMethod.sp2px(context, 18f), barView);
                        outList.add(imageBit);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return outList;
            }

            @Override
            protected void onPostExecute(List<Bitmap> barBitmap) {
                ArrayList<String> files = new ArrayList<String>();
                // Each bitmap is shown in barView, then labelView is drawn at its measured size
                // into a new ARGB_8888 bitmap, so labelView must already be measured; a zero width
                // or height makes createBitmap throw.
                for (Bitmap bit : barBitmap) {
                    barView.setImageBitmap(bit);
                    Bitmap bitmap = Bitmap.createBitmap(labelView.getMeasuredWidth(),
                            labelView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    labelView.draw(canvas);
                    // Names join the current milliseconds with the count of files already saved,
                    // such as <millis>_0.png then <millis>_1.png, so files within a batch get
                    // distinct indexes.
                    File pictureFile = new File(context.getExternalCacheDir() + File.separator + System.currentTimeMillis() + "_" + files.size() + ".png");
                    String absolutePath = pictureFile.getAbsolutePath();
                    Logger.d("WebViewActivity", "getAbsolutePath===" + absolutePath + "     ===getAbsolutePath===" + pictureFile.getParent());
                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        // A path is added only after a successful write, so a label that fails to
                        // save is skipped rather than printed.
                        files.add(absolutePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // All saved files go to one MultiImagePrint job that shares the earlier handle and
                // dialog; an empty list is still passed to print.
                MultiImagePrint multiImagePrint = new MultiImagePrint(context, itemMsgHandle, msgDialog);
                multiImagePrint.setFiles(files);
                multiImagePrint.print();
            }
        }.execute(devices);
    }

    public void setLabelView(View labelView, ImageView barView) {
        this.labelView = labelView;
        this.barView = barView;
    }

    @JavascriptInterface
    public void openWxInvoiceView() {
        // 初始化微信api
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);

        // 将该app注册到微信
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        };
        context.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        // The card signature comes from WxCardSign after the app id is added as data; the request
        // then gets a random UUID nonce, the current millisecond time and SHA1 sign type, and is
        // sent only if checkArgs accepts it.
        WxCardSign sign = new WxCardSign();
        sign.AddData("YOUR_WX_APP_ID");
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        req.appId = "YOUR_WX_APP_ID";
        req.cardType = "INVOICE";
        req.cardSign = sign.GetSignature();
        req.nonceStr = UUID.randomUUID().toString();
        req.timeStamp = String.valueOf(System.currentTimeMillis());
        req.signType = "SHA1";
        if (req.checkArgs()) {
            api.sendReq(req);
        }
    }

    /*************************
     *                         *
     * *****处理从h5传递过来的调用android方法********
     *                        *
     *************************/
    @JavascriptInterface
    public void getAppVersion() {
        // The version name reaches the page by calling window.hybrid.setAppVersion, not as a
        // return value.
        agent.getJsAccessEntrace().quickCallJs("window.hybrid.setAppVersion", CommonMethod.getVersionName(context));
    }

    /**
     * 获取当前定位信息
     */
    @JavascriptInterface
    public String getLocation() {
        // Returns a JSON TResult at once: resultCode 0, success true and a latitude/longitude map
        // when a stored location exists, otherwise resultCode 201.
        Gson gson = new Gson();
        TResult result = new TResult();
        Map<String, Double> map = new HashMap<>();
        UserPersenter persenter = new UserPersenter(context);
        SuggestionParam suggestionParam = new SuggestionParam();
        // The logged-in user's phone goes into a suggestion that reports the outcome through
        // UserPersenter.
        suggestionParam.setPhone(MyApplicationLike.getLoginInfo().getPersonInfo().getMobile());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either location permission is missing, fine location is requested and a 201
            // result returns at once, without sending a suggestion.
            if (!CommonMethod.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || !CommonMethod.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ((BaseActivity) context).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                result.setResultCode("201");
                result.setResultMsg("获取定位为空！");
                return gson.toJson(result);
            } else {
                CommonMethod.getLocation(context);
            }
        } else {
            CommonMethod.getLocation(context);
        }
        // The answer is read from the coordinates stored in preferences, not from any value
        // returned by CommonMethod.getLocation above.
        String latitude = (String) sharedPreUtil.getParam("last_location_latitude", "");
        String longitude = (String) sharedPreUtil.getParam("last_location_longitude", "");
        // An empty stored latitude means no known location; a non-empty pair is parsed with
        // Double.valueOf, so "31.2" becomes 31.2.
        if (!latitude.isEmpty()) {
            suggestionParam.setSuggestion("用户：" + MyApplicationLike.getLoginInfo().getUser_code() + "定位：" + Double.valueOf(latitude) + "," + Double.valueOf(longitude));
            map.put("latitude", Double.valueOf(latitude));
            map.put("longitude", Double.valueOf(longitude));
            result.setResultCode("0");
            result.setSuccess(true);
            result.setData(map);
        } else {
            suggestionParam.setSuggestion("获取定位为空！");
            result.setResultCode("201");
            result.setResultMsg("获取定位为空！");
        }
        // The suggestion is sent in both branches with empty callbacks, so its outcome never
        // changes the returned JSON.
        persenter.suggestion(suggestionParam, new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> tResult) {
            }

            @Override
            public void onError(String errMsg) {
            }
        });
        return gson.toJson(result);
    }
}
