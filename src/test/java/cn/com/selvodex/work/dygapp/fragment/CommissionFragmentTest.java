/*
 * Tests the to-do tab, a CommissionFragment under tag "1" that shows a page through AgentWeb. It
 * checks that the page loads with the login token and has the android JavaScript interface. It
 * checks how the WebViewClient hides or shows the main title and hands payment links to the
 * system. It also checks that a visibility hint neither fails before the view exists nor rebuilds
 * the page, and that a code scanned for the page is passed back to its JavaScript.
 */
package cn.com.selvodex.work.dygapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.ScanActivity;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;

import com.just.agentweb.AgentWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommissionFragmentTest {

    /**
     * Token from logging in the test user in setUp; the expected page URL ends with it.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        token = TestPortal.login("zhangsan").getToken();
    }

    @After
    public void tearDown() {
        cn.com.selvodex.work.dygapp.activity.MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void todoPageOpensWithTheTokenAndHandsPaymentLinksToTheSystem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the to-do tab's container switches to that tab. The main title is visible at
        // this point.
        main.findViewById(R.id.tab_todo).findViewById(R.id.tab_btn_container).performClick();
        View title = main.findViewById(R.id.main_title);
        assertEquals(View.VISIBLE, title.getVisibility());

        WebView web = ((CommissionFragment) main.getSupportFragmentManager().findFragmentByTag("1")).getmAgentWeb().getWebView();
        String list = "https://m.portal.example/nc/#/todoUnion/list?token=" + token;
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof AndroidInterface);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The list URL stays in the WebView (false) and hides the main title; a detail URL also
        // stays in the WebView but brings the title back. Neither one starts an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, list));
        assertEquals(View.GONE, title.getVisibility());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.portal.example/nc/#/todoUnion/detail?id=1"));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        String pay = "weixin://wap/pay?prepayid=wx01";
        // A payment-scheme link is consumed by the client (true) and forwarded as an ACTION_VIEW
        // intent that carries the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(pay, intent.getDataString());

        // without the payment app the link only tells so
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, the ACTION_VIEW intent matches no installed activity. The link
        // is still consumed and a toast is shown instead of a start.
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertEquals("未安装对应的支付应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visibilityHintNeitherBreaksBeforeTheViewNorBuildsTheToDoPageTwice() throws Exception {
        // A fragment that was never attached gets the hint first; the call must return without
        // touching a view that is not there yet.
        new CommissionFragment().setUserVisibleHint(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommissionFragment todo = (CommissionFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        AgentWeb page = todo.getmAgentWeb();
        todo.setUserVisibleHint(true);
        // The same AgentWeb instance after a second hint proves the page was not built again.
        assertSame(page, todo.getmAgentWeb());
    }

    @Test
    public void aCodeScannedFromTheToDoPageReachesThatPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = ((CommissionFragment) main.getSupportFragmentManager().findFragmentByTag("1")).getmAgentWeb().getWebView();
        ((AndroidInterface) shadowOf(web).getJavascriptInterface("android")).openScanView();
        // openScanView, called the way the page's JavaScript would call it, starts ScanActivity
        // for a result.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Feeds back RESULT_OK with a result extra. Once the looper runs, the code reaches the
        // page as getScanResult with the value in double quotes.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DEV0003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("getScanResult(\"DEV0003\")", shadowOf(web).getLastEvaluatedJavascript());
    }
}
