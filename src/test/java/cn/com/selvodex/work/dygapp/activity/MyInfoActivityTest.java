/*
 * Shows the user-info screen filling its list from a person record passed in the "myinfo" extra,
 * and picking an avatar picture. Rows after the header are read as label:value pairs joined by
 * spaces; without the extra, every value is empty. The avatar test writes a real JPEG file and
 * delivers it as the picker's result.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.login("zhaoliu");
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void showsThePortalsPersonRecordRowByRow() throws Exception {
        // Fetches the record from the portal the way the app does, then hands its data in as the
        // extra.
        TResult<?> info = (TResult<?>) TestPortal.await(cb -> new UserPersenter<>(RuntimeEnvironment.getApplication()).getUserInfo(cb));
        // Cast to Serializable so putExtra stores the record as a serializable extra.
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class,
                new Intent().putExtra("myinfo", (java.io.Serializable) info.getData())).setup().get();
        // Fields the record leaves empty show nothing after the colon.
        assertEquals("名字:赵六 公司:宜都公司 部门:宜都设备科 职位:设备员 品级:P4 人员类别:正式员工 手机号: 办公电话:0717-80000004 手机短号:",
                rows(activity));

        // Built without the extra, the screen still lists every label, each with an empty value.
        activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("名字: 公司: 部门: 职位: 品级: 人员类别: 手机号: 办公电话: 手机短号:", rows(activity));
    }

    @Test
    public void tappingTheAvatarRowPicksAPictureAndShowsItInTheHeader() throws Exception {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Called only for its layout, which binds the list's rows before the avatar view is looked
        // up.
        rows(activity);
        activity.findViewById(R.id.info_image).performClick();
        // The tap starts a GET_CONTENT picker, and its intent is reused below to route the result
        // back.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 120 by 160 bitmap compressed as JPEG at quality 90 gives the screen a real,
            // decodable image.
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView image = activity.findViewById(R.id.myinfo_image);
        // Loading is asynchronous; the header counts as updated once its drawable no longer comes
        // from the default avatar resource.
        assertTrue(TestPortal.idleUntil(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.img_touxiang_s));
    }

    private static String rows(MyInfoActivity activity) {
        RecyclerView list = activity.findViewById(R.id.myinfo_rv);
        // Measure and layout in a fixed 1080 by 1920 box so view holders exist; a row past that
        // box would have no holder and fail here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        // position 0 is the avatar header
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.item_myinfo_name)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.item_myinfo_nickname)).getText());
        }
        return String.join(" ", rows);
    }
}
