/*
 * Feeds UMeng push messages to the app's push agent handlers and checks what follows. Custom
 * messages are saved and listed in ConversationListActivity, notification clicks open pages, and
 * UMNotifyActivity handles the vendor channel. setUp logs in with a token and initialises the push
 * before each test. receive and click hand messages in, and openedPage reads back the page that
 * was started.
 */
package cn.com.selvodex.work.dygapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.ConversationListActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.UMNotifyActivity;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.model.LogParam;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UMengPushTest {

    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        base = System.getProperty("dygapp.base_url");
        app = RuntimeEnvironment.getApplication();
        TestPortal.agreed();
        // The login carries the token tk1, which portal urls opened below end with.
        MyApplicationLike.saveLoginInfo(new Gson().fromJson("{user_code:'zhangsan',token:'tk1'}", LogParam.class));
        MyApplicationLike.uMengPush.initUmengPush();
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void customMessageIsSavedListedWithItsUnreadCountAndOpened() throws Exception {
        ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // With no saved messages the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.null_conversation).getVisibility());

        // Three messages arrive: two titled ones of type '1' and an untitled one, which is not
        // kept.
        receive("{title:'请假单待审批',text:'张三 3天',type:'1',openurl:'" + base + "/oa/leave?id=7'}");
        receive("{title:'报销单待审批',type:'1',openurl:'" + base + "/oa/claim'}");
        receive("{text:'无标题的不保存',type:'1'}");
        ListView list = activity.findViewById(R.id.conv_list_view);
        // The two titled messages share one row labelled "科OA" for type '1', showing the later
        // title and an unread count of 2.
        assertTrue(TestPortal.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals(View.GONE, activity.findViewById(R.id.null_conversation).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("科OA", text(row, R.id.conv_item_type));
        assertEquals("报销单待审批", text(row, R.id.conv_item_title));
        assertEquals("2", text(row, R.id.conv_item_unread));

        // Opening the row starts WebViewActivity on the later message's url with ?token= appended,
        // since that url has no query, and hides the unread count.
        row.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/oa/claim?token=tk1", web.getStringExtra("url"));
        assertEquals("科OA", web.getStringExtra("title"));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.conv_item_unread).getVisibility());
    }

    @Test
    public void notificationClickOpensThePageWithTheTokenOnlyOnThePortal() throws Exception {
        // A portal url that already has a query gets &token=, a url off the portal opens
        // unchanged, and a message without openurl opens no page.
        click("{extra:{openurl:'" + base + "/oa/x?id=1'}}");
        assertEquals(base + "/oa/x?id=1&token=tk1", openedPage());
        click("{extra:{openurl:'https://m.portal.example/news'}}");
        assertEquals("https://m.portal.example/news", openedPage());
        click("{extra:{}}");
        assertNull(openedPage());
    }

    @Test
    public void vendorChannelClickOpensThePageThenMainOrMainAtOnce() throws Exception {
        UMNotifyActivity notify = Robolectric.buildActivity(UMNotifyActivity.class,
                new Intent().putExtra("body", "{\"text\":\"请审批\",\"extra\":{\"type\":\"3\",\"openurl\":\"" + base + "/nc\"}}")).setup().get();
        Intent web = shadowOf(notify).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/nc?token=tk1", web.getStringExtra("url"));
        assertEquals("NC待办", web.getStringExtra("title"));
        shadowOf(notify).receiveResult(web, 0, null);
        assertEquals(MainActivity.class.getName(), shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notify.isFinishing());

        // A body without extra skips the page and starts MainActivity at once.
        notify = Robolectric.buildActivity(UMNotifyActivity.class, new Intent().putExtra("body", "{\"text\":\"通知\"}")).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notify.isFinishing());
    }

    private void receive(String custom) throws Exception {
        // The custom JSON goes in as a string under the "custom" key of the UMessage.
        MyApplicationLike.getmPushAgent().getMessageHandler().dealWithCustomMessage(app,
                new UMessage(new JSONObject().put("custom", new JSONObject(custom).toString())));
    }

    private void click(String message) throws Exception {
        MyApplicationLike.getmPushAgent().getNotificationClickHandler().launchApp(app, new UMessage(new JSONObject(message)));
    }

    /** The url of the WebViewActivity the click started after launching the app, or null. */
    private String openedPage() {
        // Drains every intent the application started and returns the url of the first
        // WebViewActivity; draining also leaves nothing behind for the next click.
        for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; )
            if (WebViewActivity.class.getName().equals(it.getComponent().getClassName()))
                return it.getStringExtra("url");
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
