/*
 * Hosts a web page in an AgentWeb view and links it to device features: hardware scanner
 * broadcasts, runtime permissions for the page's audio and video capture, payment deep links and a
 * face liveness check. The face flow runs from the page's faceInterface.showFaceDialog call
 * through a confirm dialog, getBizToken, preDetect, onPreFinish, startDetect and onDetectFinish to
 * verify2. Each step ends by calling the page's readCheckResult function, or by showing a toast.
 * currentFamily carries the member data between those steps, and mPermissionRequest holds a page
 * permission request until the system dialog answers. The scan receiver is registered in onResume
 * and unregistered in onPause, so scans reach the page only while the activity is in the
 * foreground.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.device.ScanDevice;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.FamilyInfoModel;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.AgentWebUtils;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.CustomSettings;
import cn.com.selvodex.work.dygapp.utils.FileUtil;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.utils.UtilSound;
import cn.com.selvodex.work.dygapp.utils.garsadex.GarsaDexUtils;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DetectCallback and PreCallback so that megLiveManager reports the pre-detect and
 * detect results back to this activity.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, DetectCallback, PreCallback
{
    private AgentWeb mAgentWeb;
    private AMapLocationClient mlocationClient;
    private View mLabelView;
    /**
     * Holds at most one page permission request while the system permission dialog is open;
     * onRequestPermissionsResult answers it and then clears it.
     */
    private PermissionRequest mPermissionRequest;
    protected WebChromeClient mWebChromeClient = new WebChromeClient()
    {

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Turns on crash-report JavaScript monitoring for the view on every progress update,
            // before the default progress handling runs.
            CrashReport.setJavascriptMonitor(view, true);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            // Passes the file chooser to AgentWebUtils together with the agent's permission
            // interceptor, so the page's file inputs use the same permission path as the rest of
            // AgentWeb.
            return AgentWebUtils.showFileChooserCompat(WebViewActivity.this, mAgentWeb.getWebCreator().getWebView(), filePathCallback, fileChooserParams, mAgentWeb.getPermissionInterceptor(), null, null, null);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request)
        {
            // getResources may return null; the empty list then makes both contains checks false,
            // and the request falls through to the default handler.
            List<String> resources = new ArrayList<>();
            if (request.getResources() != null)
            {
                resources = Arrays.asList(request.getResources());
            }
            //动态授权录音权限
            if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
            {
                if (!CommonMethod.checkPermission(WebViewActivity.this, Manifest.permission.RECORD_AUDIO))
                {
                    //授权结果返回后再答复网页
                    mPermissionRequest = request;
                    // The request is stored first so that onRequestPermissionsResult can grant or
                    // deny it once the user answers.
                    requestPermission(Manifest.permission.RECORD_AUDIO);
                } else
                {
                    request.grant(request.getResources());
                }
                //动态授权摄像头权限
            } else if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            {
                // Video capture needs every camera and storage permission from PermissionTool; if
                // any one is missing, all of them are requested together.
                List<String> permissions = PermissionTool.getCameraAndStoragePermissions();
                if (PermissionTool.hasPermissions(WebViewActivity.this, permissions))
                {
                    request.grant(request.getResources());
                } else
                {
                    mPermissionRequest = request;
                    requestPermissions(permissions);
                }
            } else
            {
                super.onPermissionRequest(request);
            }

        }
    };
    protected WebViewClient mWebViewClient = new WebViewClient()
    {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
        {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap)
        {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s)
        {
            super.onPageFinished(webView, s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Overload that receives a plain URL string. The two payment URL schemes are handed to
            // an external app through ACTION_VIEW, because the WebView cannot load them itself.
            if (!url.startsWith("weixin://wap/pay?") && !url.startsWith("alipays://platformapi/startApp?"))
            {
                // 如果链接是唤醒滴滴支付的链接
                if (url.contains(DD_PAY_REFERER_URL))
                {
                    // Reloads the same URL in this view with an explicit Referer header set to the
                    // base URL. Returning true stops the WebView's own load, so the page is not
                    // loaded twice.
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", DD_PAY_REFERER_URL);
                    view.loadUrl(url, header);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            } else
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Same routing as the String overload: payment schemes go to an external app, URLs
            // containing the referer base get a Referer header, and all other URLs use AgentWeb's
            // default handling.
            String url = request.getUrl().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp?"))
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            if (url.contains(DD_PAY_REFERER_URL))
            {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", DD_PAY_REFERER_URL);
                view.loadUrl(url, header);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    /**
     * Null when the ScanDevice constructor threw a RuntimeException in initScan; it is still
     * passed to AndroidInterface in that case.
     */
    private ScanDevice sm;
    private MegLiveManager megLiveManager;
    /**
     * 扫描枪广播动作
     */
    private static final String SCAN_ACTION = "scan.rcv.message";
    /**
     * Replaced on each showFaceDialog call, then read by getBizToken and onDetectFinish for the
     * name, ID number and base64 image.
     */
    private FamilyInfoModel currentFamily;
    private FacePersenter facePersenter;
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                ToastUtils.showToast(WebViewActivity.this, "扫码识别异常，请重新扫描！", false);
            }
            // Only broadcasts with SCAN_ACTION are handled, matching the filter that onResume
            // registers.
            if (SCAN_ACTION.equals(intent.getAction()))
            {
                try
                {
                    // The scanner sends raw bytes plus a separate length. For example, length 5
                    // with an 8-byte array decodes only the first 5 bytes, using the platform
                    // default charset.
                    byte[] barocode = intent.getByteArrayExtra("barocode");
                    int barocodelen = intent.getIntExtra("length", 0);
                    String barcode = null;
                    // A length larger than the array would make the String constructor throw, so
                    // that case shows the empty-result toast instead. A length of 0 with a
                    // non-empty array sends an empty string to the page.
                    if (barocode != null && barocode.length > 0 && barocode.length >= barocodelen)
                    {
                        barcode = new String(barocode, 0, barocodelen);
                        // Passes the decoded text to the page's getScanResult function.
                        mAgentWeb.getJsAccessEntrace().quickCallJs("getScanResult", barcode);
                    } else
                    {
                        ToastUtils.showToast(WebViewActivity.this, "扫码结果为空，请重新扫描！", false);
                    }
                    // Scanning stops and the sound plays whether or not a barcode was decoded; any
                    // exception here is shown as a toast instead of crashing the receiver.
                    sm.stopScan();
                    UtilSound.play();
                } catch (Exception e)
                {
                    ToastUtils.showToast(WebViewActivity.this, "异常：" + e.getMessage(), false);
                }
            }
        }
    };
    private static final String DD_PAY_REFERER_URL = "https://open.es.xiaojukeji.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets the title from the "title" extra and makes the left title icon a close button
        // handled in onClick.
        setContentView(R.layout.activity_webview);
        TextView title = $(R.id.title_name);
        title.setText(getIntent().getStringExtra("title"));
        ImageView title_left = $(R.id.title_left);
        title_left.setImageResource(R.mipmap.icon_close);
        title_left.setOnClickListener(this);
        megLiveManager = MegLiveManager.getInstance();
        facePersenter = new FacePersenter(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are cleared before the web view is built, so each visit starts without stored
        // cookies.
        AgentWebConfig.removeAllCookies();
        cookieManager.setAcceptCookie(true);
        // The location privacy flags are set before initWebView, which may construct an
        // AMapLocationClient.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        // initScan has to run before initWebView, because AndroidInterface receives sm when the
        // web view is set up.
        initScan();
        initWebView();
        initImagePicker();
        GarsaDexUtils.logSFLogN(mContext, "用户点击业务：" + getIntent().getStringExtra("title"));
    }

    private void initWebView()
    {
        LinearLayout llLabel = $(R.id.label);
        // Because a root is given, inflate attaches the label layout to llLabel and returns
        // llLabel itself, so mLabelView is the container and findViewById searches the inflated
        // label inside it.
        mLabelView = getLayoutInflater().inflate(R.layout.equipment_label, llLabel);
        //便签打印二维码
        ImageView qrCodeImage = mLabelView.findViewById(R.id.label_barcode);
        CustomSettings customSettings = new CustomSettings(this);
        String url = getIntent().getStringExtra("url");

        // Builds the AgentWeb inside web_ll with full-size LayoutParams and connects the chrome
        // client, view client and custom settings defined above.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((LinearLayout) $(R.id.web_ll), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setAgentWebWebSettings(customSettings)
                .createAgentWeb()
                .ready()
                .get();
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Third-party cookies are allowed on the actual WebView, so pages that embed other
            // origins keep their sessions.
            cookieManager.setAcceptThirdPartyCookies(mAgentWeb.getWebCreator().getWebView(), true);
        }
        //注册JavaScript交互接口
        AndroidInterface androidInterface = new AndroidInterface(mAgentWeb, this, sm);
        androidInterface.setLabelView(mLabelView, qrCodeImage);
        try
        {
            // Assisted location starts only when the "is_first_install" preference is true. Any
            // exception, including a failed cast, is printed and skipped, so the page still loads.
            if ((boolean) sharedPreUtil.getParam("is_first_install", false))
            {
                //初始化定位
                mlocationClient = new AMapLocationClient(getApplicationContext());
                mlocationClient.startAssistantLocation(mAgentWeb.getWebCreator().getWebView());
                //开启定位
                CommonMethod.getLocation(getApplicationContext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Loads the URL from the "url" extra; a null extra is passed through to the loader
        // unchanged.
        mAgentWeb.getUrlLoader().loadUrl(url);
        // The page reaches these objects as window.android and window.faceInterface.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", androidInterface);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("faceInterface", new FaceInterface());
    }

    /**
     * 初始化PDA扫描枪服务
     */
    private void initScan()
    {
        // The beep sound pool is set up even when no scanner is available, because the receiver
        // plays it after every scan broadcast.
        UtilSound.initSoundPool(this);
        try
        {
            sm = new ScanDevice();
            sm.setOutScanMode(0);//设置广播模式
        } catch (RuntimeException e)
        {
            sm = null;
        }
    }

    private void updateUserAgent(WebView view, String url, String idUrl, String jsbz)
    {
        WebSettings webSettings = view.getSettings();
        String userAgent = webSettings.getUserAgentString();
        String uas = " wxwork/2.7.0 MicroMessenger/6.3.22 NetType/WIFI Language/zh";
        if (url.contains(idUrl) && !userAgent.contains(uas))
        {
            webSettings.setUserAgentString(userAgent + uas);
            view.loadUrl(url);
        }
        if (url.contains(jsbz) && userAgent.contains(uas))
        {
            webSettings.setUserAgentString(userAgent.replace(uas, ""));
        }

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view)
    {
        // Only the close icon is handled; it finishes through ActivityUtils instead of calling
        // finish directly.
        switch (view.getId())
        {
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
        }
    }

    /**
     * 选择弹出dialog后本地重新获取bizToken，按流程执行活体检测（预加载--->上送视频--->活体检测）
     */
    private void getBizToken()
    {
        // Runs after the user confirms in the dialog. The loading indicator shown by
        // showFaceDialog stays visible until onNext or onError dismisses it.
        facePersenter.getBizToken2(currentFamily.getMember_name(), currentFamily.getIdno(),
                currentFamily.getImagebase64(), null, new OnCallBack<TResult<String>>()
                {
                    @Override
                    public void onNext(TResult<String> value)
                    {
                        dismissLoading();
                        String bizToken = value.getData();
                        // Copies the liveness model out of assets, and passes the returned string
                        // to preDetect as the model argument; the pre-detect result comes back
                        // through onPreFinish.
                        String model = FileUtil.saveAssets(WebViewActivity.this, "facelivemodel.bin", "model");
                        String url = "https://api.megvii.com";
                        megLiveManager.preDetect(WebViewActivity.this, bizToken, "zh", url, model, WebViewActivity.this);
                    }

                    @Override
                    public void onError(String msg)
                    {
                        dismissLoading();
                        Logger.e("WebViewActivity", msg);
                        webErrorResult(msg);
                        // Qualified with the activity so that the activity's onError runs instead
                        // of this callback's own onError, which would call itself again.
                        WebViewActivity.this.onError(msg);
                    }
                });
    }

    /**
     * face++ 上传视频及图片走服务器反馈b/s信息
     */
    @Override
    public void onDetectFinish(String bizToken, int biz_code, String errorMessage, String data)
    {
        // Only a biz_code of 1000 sends the detection data to verify2 with the stored image and
        // ID. Any other code sends errorMessage to the page with code "201" and also shows it as a
        // toast.
        if (biz_code == 1000)
        {
            facePersenter.verify2(bizToken,
                    data, currentFamily.getImagebase64(), "2", currentFamily.getIdno(), new OnCallBack<TResult<String>>()
                    {
                        @Override
                        public void onNext(TResult<String> value)
                        {

                            String resultMsg = value.getResultMsg();
                            // The success toast depends on the text of the result message, but the
                            // page always receives the full TResult as JSON, whatever the message
                            // says.
                            if (!TextUtils.isEmpty(resultMsg) && resultMsg.contains("SUCCESS"))
                            {
                                ToastUtils.showToast(WebViewActivity.this, "验证成功", false);
                            }
                            String json = new Gson().toJson(value);
                            mAgentWeb.getJsAccessEntrace().quickCallJs("readCheckResult", json);
                        }

                        @Override
                        public void onError(String msg)
                        {
                            Logger.e("WebViewActivity", msg);
                            webErrorResult(msg);
                            WebViewActivity.this.onError(msg);
                        }
                    });
        } else
        {
            webErrorResult(errorMessage);
            ToastUtils.showToast(this, errorMessage, false);

        }
    }

    @Override
    public void onPreFinish(String bizToken, int biz_code, String errorMessage)
    {
        // A biz_code of 1000 moves on to the actual detection, whose result arrives in
        // onDetectFinish; any other code ends the flow with an error result.
        if (biz_code == 1000)
        {
            megLiveManager.setVerticalDetectionType(0);
            megLiveManager.startDetect(WebViewActivity.this);
        } else
        {
            webErrorResult(errorMessage);
            ToastUtils.showToast(this, errorMessage, false);
        }
    }

    /**
     * @param errors 鉴权，ui错误返回
     */
    private void webErrorResult(String errors)
    {
        // Errors use result code "201" and the same readCheckResult function as successful
        // verifies, so the page handles every outcome in one callback.
        TResult<String> result = new TResult<String>();
        result.setResultCode("201");
        result.setResultMsg(errors);
        String json = new Gson().toJson(result);
        mAgentWeb.getJsAccessEntrace().quickCallJs("readCheckResult", json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidInterface.onActivityResult(mAgentWeb, this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //网页的录音、摄像头请求在授权后放行，拒绝则驳回
        if (mPermissionRequest != null)
        {
            // An empty grantResults array counts as denied. Otherwise every entry must be granted:
            // for example, [GRANTED, DENIED] gives false, so the page request is denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
            {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted)
            {
                mPermissionRequest.grant(mPermissionRequest.getResources());
            } else
            {
                mPermissionRequest.deny();
            }
            // Cleared so that a later, unrelated permission result cannot answer a page request
            // that has already been answered.
            mPermissionRequest = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // AgentWeb can consume the key first, for example going back in the page history; only
        // unconsumed keys reach the default handling, which may close the activity.
        if (mAgentWeb.handleKeyEvent(keyCode, event))
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        // Matches the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(mScanReceiver);//注销广播
    }

    @Override
    protected void onResume()
    {
        mAgentWeb.getWebLifeCycle().onResume();//恢复
        super.onResume();
        LogParam loginInfo = MyApplicationLike.getLoginInfo();
        GarsaDexUtils.logSFLogN(this, "判断是否做零信任认证：" + loginInfo.isSFUemAuth() + "," + (GarsaDexUtils.sfUemSDK != null));
        // isSFUemAuth can be null, so it is checked before unboxing. Auto-ticket authentication
        // runs on every resume, and a failure logs the user out.
        if (loginInfo.isSFUemAuth() != null && loginInfo.isSFUemAuth() && GarsaDexUtils.sfUemSDK != null)
        {
            // 调用startAutoTicket 进行免密认证
            GarsaDexUtils.logSFLogN(this, "准备开始零信任免密认证！");
            boolean isAuth = GarsaDexUtils.sfUemSDK.startAutoTicket();
            if (!isAuth)
            {
                GarsaDexUtils.logSFLogN(this, "零信任免密认证失败！");
                MyApplicationLike.loginOut(this, "免密认证失效，请重新登陆！", false);
            } else
            {
                GarsaDexUtils.logSFLogN(this, "零信任免密认证成功！");
            }
        }
        IntentFilter intentFilter = new IntentFilter();//注册广播
        intentFilter.addAction(SCAN_ACTION);
        registerReceiver(mScanReceiver, intentFilter);
        // The "cardItemList" extra is sent to the page once and then removed, so later resumes do
        // not send the same list again; onNewIntent lets a new list arrive through a fresh intent.
        String cardItemList = getIntent().getStringExtra("cardItemList");
        if (cardItemList != null && cardItemList.length() > 0)
        {
            mAgentWeb.getJsAccessEntrace().quickCallJs("window.hybrid.saveInvoiceList", cardItemList);
            getIntent().removeExtra("cardItemList");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The disk cache and cookies are cleared when the activity is destroyed, in addition to
        // the cookie clearing done in onCreate.
        AgentWebConfig.clearDiskCache(this);
        AgentWebConfig.removeAllCookies();
        mAgentWeb.getWebLifeCycle().onDestroy();
        /**
         * 界面销毁后停止定位并释放资源
         */
        if (mlocationClient != null)
        {
            // Location is stopped and released only if initWebView created the client.
            mlocationClient.stopAssistantLocation();
            mlocationClient.onDestroy();
        }
        if (sm != null)
        {
            // The scanner is stopped, its laser mode is reset and it is closed, only when initScan
            // obtained a device.
            sm.stopScan();
            sm.setScanLaserMode(8);
            sm.closeScan();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent != null)
        {
            // onResume runs after onNewIntent, so replacing the intent here lets onResume read the
            // extras of the newest intent.
            setIntent(intent);
        }
    }

    /**
     * Called by megLiveManager when pre-detect starts; no action is needed, because the loading
     * indicator is already showing.
     */
    @Override
    public void onPreStart()
    {
    }

    /***
     * 人脸网页交互类
     */
    private class FaceInterface
    {

        /**
         * Called from page JavaScript. The name, ID number and base64 image are checked in that
         * order, and the first empty one shows its toast and stops without a dialog.
         */
        @JavascriptInterface
        public void showFaceDialog(String memberName, String idCard, String mImagebase64)
        {
            //网页通过JavaScript接口调用时不在主线程，弹窗需回到主线程
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (TextUtils.isEmpty(memberName))
                    {
                        ToastUtils.showToast(WebViewActivity.this, "家属名称不能为空", false);
                        return;
                    }
                    if (TextUtils.isEmpty(idCard))
                    {
                        ToastUtils.showToast(WebViewActivity.this, "家属身份证号不能为空", false);
                        return;
                    }
                    if (TextUtils.isEmpty(mImagebase64))
                    {
                        ToastUtils.showToast(WebViewActivity.this, "请上传家属头像", false);
                        return;
                    }
                    // Loading is shown before the dialog and stays up through the whole face flow;
                    // the cancel button and the getBizToken callbacks are what dismiss it.
                    showLoading("请稍候...");
                    // A new model replaces any earlier one, so later steps use the member from the
                    // most recent call.
                    currentFamily = new FamilyInfoModel();
                    currentFamily.setImagebase64(mImagebase64);
                    currentFamily.setIdno(idCard);
                    currentFamily.setMember_name(memberName);
                    View dialogView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.dialog_choise_account, null);
                    TextView title = dialogView.findViewById(R.id.dialog_choise_title);
                    title.setVisibility(View.GONE);
                    TextView dialogContent = dialogView.findViewById(R.id.dialog_choise_rv);
                    dialogContent.setTextSize(15);
                    dialogContent.setText("请确认当前头像是你本人，身份验证时将以该头像作为人脸识别依据，验证通过后将不允许再上传头像和身份验证。");
                    TextView mSubmitTv = dialogView.findViewById(R.id.dialog_choise_submit);
                    TextView mCancleTv = dialogView.findViewById(R.id.dialog_choise_cancle);

                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();
                    // Touches outside the dialog do not close it, so the user chooses with one of
                    // its two buttons.
                    alertDialog.setCanceledOnTouchOutside(false);
                    mSubmitTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The token request starts before the dialog closes, and the loading
                            // indicator remains visible while it runs.
                            getBizToken();

                            alertDialog.dismiss();
                        }
                    });
                    mCancleTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dismissLoading();
                            // Cancelling is reported to the page through readCheckResult with code
                            // "201", like any other failure.
                            webErrorResult("验证取消");
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });
        }
    }

}
