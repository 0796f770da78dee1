/*
 * Drives the main screen under Robolectric against the test portal, with a user logged in before
 * each fresh activity is built. Fragments are looked up by the tags "0", "1" and "2", which stand
 * for the same tab indices that the tabs select and that setFragmentIndicator takes. menuNames
 * reads the workbench fragment's grid, so it sees only rows the grid has already laid out as
 * children.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.fragment.CommissionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J8: the main screen's tabs over the three fragments, the portal's menus and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.login("zhangsan");
        // setup() takes the activity through create, start and resume, so its fragments and their
        // first portal requests exist once this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the stored login so later tests start logged out.
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void tabsSwitchFragmentsAndTheWorkbenchShowsThePortalMenus() throws Exception {
        FragmentManager fm = main.getSupportFragmentManager();
        // The grid fills from an asynchronous portal reply, so the test idles until a menu name
        // appears instead of checking at once.
        assertTrue(TestPortal.idleUntil(() -> menuNames(fm).contains("班车时刻")));
        assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());

        main.findViewById(R.id.tab_me).findViewById(R.id.tab_btn_container).performClick();
        // The fragment switch completes asynchronously; this wait's result is ignored because the
        // next line asserts the same thing.
        TestPortal.idleUntil(() -> fm.findFragmentByTag("2").isVisible());
        assertTrue(fm.findFragmentByTag("2").isVisible());
        assertFalse(fm.findFragmentByTag("0").isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());
        assertEquals("我的", ((TextView) main.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void backKeyGoesBackInTheToDoPageBeforeItClosesTheScreen() {
        main.setFragmentIndicator(1);
        WebView web = ((CommissionFragment) main.getSupportFragmentManager().findFragmentByTag("1")).getmAgentWeb().getWebView();
        shadowOf(web).pushEntryToHistory("https://m.portal.example/nc/#/todoUnion/list");
        shadowOf(web).pushEntryToHistory("https://m.portal.example/nc/#/todoUnion/detail");
        // With two history entries, the first back key steps the page back and the screen stays
        // open; the second finds nothing to go back to and finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The names in the workbench grid. */
    private static String menuNames(FragmentManager fm) {
        RecyclerView grid = fm.findFragmentByTag("0").getView().findViewById(R.id.basework_rv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.item_workbench_name);
            // Children without a name view add nothing, and each name ends with a comma, so
            // callers match with contains rather than equals.
            names.append(name != null ? name.getText() + "," : "");
        }
        return names.toString();
    }
}
