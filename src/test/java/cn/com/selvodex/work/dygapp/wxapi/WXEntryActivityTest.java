/*
 * Exercises the WeChat invoice flow of the web page's android bridge. openWxInvoiceView sends a
 * card request, which WeChatProvider records. fromWeChat builds the response intent WeChat would
 * send to WXEntryActivity, which passes picked invoices back to WebViewActivity and on to the
 * page. setUp opens WebViewActivity on an invoice page before each test and keeps its controller,
 * so the test can pause, resume and deliver new intents.
 */
package cn.com.selvodex.work.dygapp.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private Application app;
    private ActivityController<WebViewActivity> web;
    private WebView webView;

    /** WeChat's side of the card request: the SDK hands the request to WeChat's content provider. */
    public static class WeChatProvider extends android.content.ContentProvider {
        /**
         * Static so the test can read what the SDK's query passed; it outlives each test, so it is
         * reset before use.
         */
        static String[] request;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records the request's selection arguments and answers with an empty cursor.
            request = selectionArgs;
            return new MatrixCursor(new String[]{"ret"});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", "发票").putExtra("url", "https://m.portal.example/invoice.html")).setup();
        // The WebView is the first child of the first child of web_ll.
        webView = (WebView) ((ViewGroup) ((ViewGroup) web.get().findViewById(R.id.web_ll)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void invoiceViewAsksWeChatWithTheCardSignature() throws Exception {
        AndroidInterface android = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");
        WeChatProvider.request = null;
        android.openWxInvoiceView(); // no WeChat on this phone: nothing opens, nothing is shown
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(web.get()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Registered under the authority the WeChat SDK queries, the provider now receives the
        // request.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        android.openWxInvoiceView();
        String[] req = WeChatProvider.request;
        // app id, location, sign type, card sign (SHA-1 of the app id), ..., card type
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", null, "SHA1", "81eeb9366453896877c0c47a0e513eabd8e954f4"}, Arrays.copyOf(req, 4));
        assertEquals("INVOICE", req[7]);
    }

    /** The intent WeChat sends back to the app's WXEntryActivity after the user picked invoices. */
    private Intent fromWeChat(int errCode, String cardItemList) {
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.errCode = errCode;
        resp.cardItemList = cardItemList;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The response is written into a bundle and started through MMessageActV2.send; the
        // resulting intent is taken from the application.
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The token extra is added by hand because the WeChat SDK checks it on intents that claim
        // to come from WeChat.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void pickedInvoicesReachThePage() {
        String cards = "[{\"card_id\":\"inv-1\",\"encrypt_code\":\"enc/1\"}]";
        // A cancelled pick finishes WXEntryActivity without going back to the page.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, cards)).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // A successful pick finishes it and starts WebViewActivity with the card list.
        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, cards)).setup().get();
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), back.getComponent().getClassName());
        web.pause().newIntent(back).resume(); // WeChat and WXEntryActivity were on top
        // The page receives the card list as a quoted JavaScript string passed to
        // window.hybrid.saveInvoiceList.
        assertEquals("window.hybrid.saveInvoiceList(" + JSONObject.quote(cards) + ")", shadowOf(webView).getLastEvaluatedJavascript());
        // Another pause and resume shows that the cardItemList extra was removed from the intent
        // after use.
        web.pause().resume();
        assertNull(web.get().getIntent().getStringExtra("cardItemList"));
    }
}
