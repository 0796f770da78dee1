/*
 * Tests for SelfServiceActivity, the editor that moves apps of one workbench group between a
 * selected section and the rest. The editor then saves the choice to preferences and the portal.
 * open fetches the work menus from the portal and keeps the type "4" apps of one base. It passes
 * them in the intent with a group title and base key. rows flattens the adapter into section
 * markers and app ids so that order can be compared. tap clicks a row by id, and portalMenus reads
 * back what the portal stored. The tests follow toggling, saving with the title-bar button,
 * leaving with and without unsaved changes, and a list whose first app has no type.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.apiservice.IUserService;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.RetrofitManager;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfServiceActivityTest {

    private SelfServiceActivity activity;
    private SharedPreUtil prefs;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.login("zhangsan");
        // Built on the same application context the activity uses, so the assertions read the
        // preferences the activity writes.
        prefs = new SharedPreUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    /** Opens the screen as the workbench's "添加常用" cell of group 工作 at base 东莞 does. */
    private void open() throws Exception {
        // The plain form leaves every app its type.
        open(false);
    }

    private void open(boolean firstUntyped) throws Exception {
        List<WorkbenchModel> list = new ArrayList<>();
        // TestPortal.await hands the callback to getWorkMenus and returns whatever arrives, hence
        // the cast. The filter keeps only type "4" menus whose base string contains the same key
        // later passed as basePk.
        for (WorkbenchModel m : ((TResult<List<WorkbenchModel>>) TestPortal.await(cb -> new UserPersenter<>(RuntimeEnvironment.getApplication()).getWorkMenus(null, cb))).getData())
            if ("4".equals(m.getNewType()) && m.getBase().contains("1002A2100000008IEPF8"))
                list.add(m);
        // Clearing the first app's type sends the save path through an app with no type; the last
        // test expects nothing to be stored then.
        if (firstUntyped)
            list.get(0).setNewType(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfServiceActivity.class)
                .putExtra("list", (java.io.Serializable) list).putExtra("title", "工作").putExtra("basePk", "1002A2100000008IEPF8");
        activity = Robolectric.buildActivity(SelfServiceActivity.class, intent).setup().get();
    }

    /** The rows: the section headers ("type1" selected, "type2" the rest) and the app ids. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter) rv().getAdapter()).getData()) {
            Map<String, Object> m = ((MultiItem<Map<String, Object>>) o).getItem();
            // Section items carry a "type" key and app items carry their model under "model", so
            // each row becomes a marker or an app id.
            out.add(m.containsKey("type") ? (String) m.get("type") : ((WorkbenchModel) m.get("model")).getId());
        }
        return out;
    }

    private RecyclerView rv() {
        return activity.findViewById(R.id.selfservice_rv);
    }

    private void tap(String id) {
        // The position is taken from the adapter data, which already reflects the last change
        // before the views do.
        int position = rows().indexOf(id);
        // Idling 100 ms of virtual time lets the list finish relaying out after the previous tap,
        // so a view holder exists at the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private List<String> portalMenus() {
        List<String> ids = new ArrayList<>();
        // toBlocking().first() waits for the first emission of the request, so the portal's stored
        // custom menus come back without idling the looper.
        for (WorkbenchModel m : RetrofitManager.getInstance(activity).createReq(IUserService.class).getCustMenus(null).toBlocking().first().getData())
            ids.add(m.getId());
        return ids;
    }

    @Test
    public void toggledAppIsSavedToThePortalAndPrefsThenOpensInBrowseMode() throws Exception {
        open();
        // At first the selected section is empty and all three apps sit under "type2".
        assertEquals(Arrays.asList("type1", "type2", "m401", "m402", "m403"), rows());
        tap("m403");
        assertEquals(Arrays.asList("type1", "m403", "type2", "m401", "m402"), rows());
        // Tapping a selected app again returns it to "type2" in its earlier place. So after m403
        // goes back and m402 goes up, the order is m401, m403 under "type2".
        tap("m403");
        tap("m402");
        assertEquals(Arrays.asList("type1", "m402", "type2", "m401", "m403"), rows());

        TextView done = activity.findViewById(R.id.title_right_tv);
        done.performClick();
        // After saving, the button shows the label that re-enters editing, which means the screen
        // is in browse mode.
        assertEquals("编辑", done.getText().toString());
        // Saving reaches the preferences asynchronously, so the test idles until the key is no
        // longer empty.
        assertTrue(TestPortal.idleUntil(() -> !"".equals(prefs.getParam("custom_workbench", ""))));
        // The saved preference maps the apps' type "4" to the ids selected under it.
        assertEquals("{\"4\":[\"m402\"]}", prefs.getParam("custom_workbench", ""));
        assertTrue(((String) prefs.getParam("custom_workbench_info", "")).contains("\"id\":\"m402\""));
        assertEquals(Arrays.asList("m402"), portalMenus());

        // In browse mode a tap opens the app in WebViewActivity, with the login token appended to
        // its address, instead of toggling it.
        tap("m402");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.portal.example/attendance?token=" + MyApplicationLike.getLoginInfo().getToken(), web.getStringExtra("url"));

        activity.findViewById(R.id.title_left).performClick();
        assertTrue(activity.isFinishing());
        // With nothing left unsaved, leaving finishes without any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingWithUnsavedChangesAsks() throws Exception {
        open();
        tap("m401");
        activity.findViewById(R.id.title_left).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存已编辑的内容", ((TextView) ask.findViewById(R.id.dialog_choise_title)).getText().toString());
        // Confirming saves and closes; the save still lands asynchronously, hence the idle wait on
        // the preference.
        ask.findViewById(R.id.dialog_choise_submit).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(TestPortal.idleUntil(() -> "{\"4\":[\"m401\"]}".equals(prefs.getParam("custom_workbench", ""))));
        assertEquals(Arrays.asList("m401"), portalMenus());

        // Reopened, the saved choice is selected; an unsaved change is dropped on "cancel".
        open();
        // The reopened screen starts with the saved app in the selected section.
        assertEquals(Arrays.asList("type1", "m401", "type2", "m402", "m403"), rows());
        tap("m401");
        activity.findViewById(R.id.title_left).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Cancel dismisses the dialog and finishes without saving.
        ask.findViewById(R.id.dialog_choise_cancle).performClick();
        assertFalse(ask.isShowing());
        assertTrue(activity.isFinishing());
        // Idling runs anything still posted, so the unchanged preference and portal list show that
        // nothing was saved late.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"4\":[\"m401\"]}", prefs.getParam("custom_workbench", ""));
        assertEquals(Arrays.asList("m401"), portalMenus());
    }

    @Test
    public void savingOnLeaveWithAnUntypedFirstAppStoresNothingAndCloses() throws Exception {
        open(true);
        tap("m401");
        activity.findViewById(R.id.title_left).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_choise_submit).performClick();
        assertTrue(activity.isFinishing());
        // With the first app untyped, confirming still closes the screen but writes no preference.
        assertEquals("", prefs.getParam("custom_workbench", ""));
    }
}
