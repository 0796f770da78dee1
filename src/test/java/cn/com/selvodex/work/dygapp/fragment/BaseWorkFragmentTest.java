/*
 * Drives the workbench fragment (tag "0") inside MainActivity with TestPortal started, and the
 * test user logged in. It checks the grouped cells, what a tap on each kind of cell starts, how a
 * saved custom list replaces a group's menus, and how picking a base filters the menus and is
 * kept. startMain builds the activity and polls until the menu list and the base list have both
 * arrived, since they load on their own. The cells, tap and baseLabel helpers read the fragment
 * through main, so they only work after startMain.
 */
package cn.com.selvodex.work.dygapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.InputStockCountActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.ScanActivity;
import cn.com.selvodex.work.dygapp.activity.SelfServiceActivity;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseWorkFragmentTest {

    /**
     * Holds the activity from the latest startMain; every helper finds the workbench through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.login("zhangsan");
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    /** Starts the main screen and waits until the workbench shows its menus and has the base list. */
    private RecyclerView startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than five adapter items means the headers and menu cells are filled. basicDatas is
        // read by reflection because the base picker depends on it and it loads separately from
        // the menus.
        assertTrue(TestPortal.idleUntil(() -> workbench() != null && rv().getAdapter().getItemCount() > 5
                && ReflectionHelpers.getField(workbench(), "basicDatas") != null));
        return rv();
    }

    private BaseWorkFragment workbench() {
        return (BaseWorkFragment) main.getSupportFragmentManager().findFragmentByTag("0");
    }

    private RecyclerView rv() {
        // Returns null while the fragment has no view, so a polling condition can call it before
        // the layout exists without failing.
        return workbench().getView() == null ? null : (RecyclerView) workbench().getView().findViewById(R.id.basework_rv);
    }

    private TextView baseLabel() {
        return workbench().getView().findViewById(R.id.title_name);
    }

    /** The cells as shown: "#" + group title, or the menu name. */
    private List<String> cells() {
        List<String> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter) rv().getAdapter()).getData()) {
            Map<String, Object> m = ((MultiItem<Map<String, Object>>) o).getItem();
            // Header items carry a title key. Every other item, including the extra cell that ends
            // each group, carries its WorkbenchModel under model.
            out.add(m.containsKey("title") ? "#" + m.get("title") : ((WorkbenchModel) m.get("model")).getMenu_name());
        }
        return out;
    }

    private Intent tap(int position) {
        // Scrolls to the cell and runs the main looper for 100 ms so that a view holder is bound
        // at that position before its item view is clicked.
        rv().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the intent the click started, or null when the cell opened something else, such
        // as a dialog.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void workbenchOpensEachKindOfCell() throws Exception {
        startMain();
        assertEquals("东莞基地", baseLabel().getText().toString());
        // Each group is a header, then its menus, then an extra cell, so position 1 is "设备盘点", 2
        // is "考勤打卡" and 3 is the first extra cell.
        assertEquals(Arrays.asList("#工作", "设备盘点", "考勤打卡", "添加常用", "#生活", "食堂菜单", "班车时刻", "添加常用",
                "#通行", "访客预约", "添加常用"), cells());

        // A web cell opens WebViewActivity with the menu URL plus the login token as a token query
        // parameter, and the menu name as title.
        Intent web = tap(2);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.portal.example/attendance?token=" + MyApplicationLike.getLoginInfo().getToken(), web.getStringExtra("url"));
        assertEquals("考勤打卡", web.getStringExtra("title"));

        // The extra cell opens SelfServiceActivity with its group's title, the basePk extra and
        // that group's full menu list, here ids m401 to m403.
        Intent mine = tap(3);
        assertEquals(SelfServiceActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("工作", mine.getStringExtra("title"));
        assertEquals("1002A2100000008IEPF8", mine.getStringExtra("basePk"));
        List<String> ids = new ArrayList<>();
        for (WorkbenchModel m : (List<WorkbenchModel>) mine.getSerializableExtra("list"))
            ids.add(m.getId());
        assertEquals(Arrays.asList("m401", "m402", "m403"), ids);

        // The "设备盘点" cell starts nothing at first and shows a chooser dialog. Its scan button
        // starts ScanActivity with ScanMode 768, its input button starts InputStockCountActivity,
        // and cancel closes the dialog.
        assertEquals(null, tap(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_choise_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(768, scan.getIntExtra("ScanMode", 0));
        dialog.findViewById(R.id.dialog_choise_input).performClick();
        assertEquals(InputStockCountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.dialog_choise_cancle).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customListReplacesShowMenuForItsGroup() throws Exception {
        // A saved custom list keyed "4" replaces the shown menus of the first group with m403
        // alone. The other groups keep their default menus, and the extra cells stay.
        new SharedPreUtil(RuntimeEnvironment.getApplication()).setParam("custom_workbench", "{\"4\":[\"m403\"]}");
        startMain();
        assertEquals(Arrays.asList("#工作", "报表中心", "添加常用", "#生活", "食堂菜单", "班车时刻", "添加常用",
                "#通行", "访客预约", "添加常用"), cells());
    }

    @Test
    public void pickedBaseFiltersTheMenusAndIsKept() throws Exception {
        startMain();
        // a tap before the base list arrives shows an empty picker; the list shows once it is in
        ReflectionHelpers.setField(workbench(), "basicDatas", null);
        baseLabel().performClick();
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reloads the base list by calling initBasicData through reflection, then waits until the
        // list is non-empty before opening the picker again.
        ReflectionHelpers.callInstanceMethod(workbench(), "initBasicData");
        assertTrue(TestPortal.idleUntil(() -> !((List<?>) ReflectionHelpers.getField(workbench(), "basicDatas")).isEmpty()));
        baseLabel().performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Three bases are offered. Item 1 is "宜都基地", and the wait ends once the label shows it and
        // the "班车时刻" cell has gone.
        assertEquals(3, picker.getListView().getCount());
        shadowOf(picker).clickOnItem(1);
        assertTrue(TestPortal.idleUntil(() -> rv() != null && "宜都基地".equals(baseLabel().getText().toString())
                && !cells().contains("班车时刻")));
        // 宿舍报修 is only at 宜都; 车辆通行, hidden and not at 宜都, still ends its group with the extra cell.
        assertEquals(Arrays.asList("#工作", "设备盘点", "考勤打卡", "添加常用", "#生活", "食堂菜单", "宿舍报修", "添加常用",
                "#通行", "访客预约", "添加常用"), cells());
        // A new MainActivity still shows the picked base, so the choice outlives the fragment that
        // made it.
        startMain();
        assertEquals("宜都基地", baseLabel().getText().toString());
    }
}
