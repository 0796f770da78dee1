/*
 * Checks that counting stock by a typed device code refuses an empty field at once. An unknown
 * code is refused by the portal and leaves the screen open. A known code finishes the screen and
 * toasts the device's name.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputStockCountActivityTest {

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

    @Test
    public void typedDeviceCodeIsCountedOnlyWhenKnown() throws Exception {
        InputStockCountActivity activity = Robolectric.setupActivity(InputStockCountActivity.class);
        EditText code = activity.findViewById(R.id.stockcount_code);
        activity.findViewById(R.id.stockcount_submit).performClick();
        // The empty check is local, so the toast is there without running the looper.
        assertEquals("请输入设备编码", ShadowToast.getTextOfLatestToast());

        code.setText("DYG-EQ-9999");
        activity.findViewById(R.id.stockcount_submit).performClick();
        // The portal's refusal names the code it could not find.
        assertTrue(TestPortal.idleUntil(() -> "设备编码不存在：DYG-EQ-9999".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        code.setText("DYG-EQ-0002");
        activity.findViewById(R.id.stockcount_submit).performClick();
        // Only a code the portal knows finishes the screen.
        assertTrue(TestPortal.idleUntil(activity::isFinishing));
        assertEquals("盘点成功：空压机2号", ShadowToast.getTextOfLatestToast());
    }
}
