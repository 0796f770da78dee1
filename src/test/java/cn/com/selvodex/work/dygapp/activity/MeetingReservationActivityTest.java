/*
 * Walks the meeting booking screen through its child screens for type, attendees and the attendee
 * list, then checks what the portal stored. Children are started for result: child() peeks the
 * started intent and builds that child, and back() later consumes the same intent and feeds the
 * child's result to the parent. Each child() must therefore be matched by back() before the next
 * child opens. Picker dialogs are filled by submit(), list rows are tapped after a fixed layout,
 * and the booked meeting is read from the portal's stored list by reflection.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class MeetingReservationActivityTest {

    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        // Saves the default zone for tearDown, then fixes UTC+8 so the local start time picked
        // later converts to a known value.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        TestPortal.login("zhangsan");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void booksAMeetingWithPickedTypeTimeDurationAndAttendees() throws Exception {
        MeetingReservationActivity activity = Robolectric.buildActivity(MeetingReservationActivity.class).setup().get();
        TextView people = activity.findViewById(R.id.meeting_people_tv);
        // Before anyone is added the count is one, the logged-in user.
        assertEquals("1人", people.getText().toString());

        activity.findViewById(R.id.meeting_type).performClick();
        Activity type = child(activity, MeetingTypeActivity.class);
        type.findViewById(R.id.meeting_type_voice).performClick();
        assertEquals("语音会议", back(activity, type).getStringExtra("meetingType"));
        assertEquals("语音会议", ((TextView) activity.findViewById(R.id.meeting_type_tv)).getText().toString());

        activity.findViewById(R.id.meeting_starttime).performClick();
        // Using next year keeps 15 March ahead of the current date on any run day.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Values go to the wheels in the order they appear in the dialog, here year, month, day,
        // hour and minute, as the text asserted next shows.
        submit(year, 3, 15, 14, 30);
        assertEquals("03月15日 14:30", ((TextView) activity.findViewById(R.id.meeting_starttime_tv)).getText().toString());
        activity.findViewById(R.id.meeting_duration).performClick();
        // The two duration wheels take 1 and 2, which the screen shows as one hour thirty minutes
        // and later sends as a length of 90 (60 + 30).
        submit(1, 2);
        assertEquals("1小时30分钟", ((TextView) activity.findViewById(R.id.meeting_duration_tv)).getText().toString());

        // The add tile opens the contacts: own department, its parent, then search
        RecyclerView tiles = activity.findViewById(R.id.meeting_reservation_rv);
        // Position 0 is the add tile.
        tap(tiles, 0);
        MeetingContactsActivity contacts = child(activity, MeetingContactsActivity.class);
        RecyclerView rows = contacts.findViewById(R.id.meeting_contacts_rv);
        // The contacts load from the portal asynchronously, starting with the user's own
        // department, with its parent named above it.
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("张三,李四")));
        assertEquals("总部", text(contacts, R.id.meeting_contacts_parent_tv));
        assertEquals("信息部", text(contacts, R.id.meeting_contacts_current_tv));
        tap(rows, 0); // the logged-in user stays picked
        // Tapping the logged-in user left the selection unchanged, so this second row is what
        // raises the count from 1 to 2.
        tap(rows, 1);
        assertEquals("确定(2/200)", text(contacts, R.id.meeting_contacts_submit));
        // Going up lists the parent's departments, and the parent header is then hidden.
        contacts.findViewById(R.id.meeting_contacts_parent_tv).performClick();
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("信息部,设备部")));
        assertEquals(View.GONE, contacts.findViewById(R.id.meeting_contacts_parent).getVisibility());
        // Row 1 here is a department, so the tap opens it rather than picking anyone.
        tap(rows, 1);
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("宜都设备科,王五")));
        // Row 1 is now a person and becomes the third pick.
        tap(rows, 1);
        ((EditText) contacts.findViewById(R.id.ac_et_search)).setText("赵");
        // Typing queries the portal and the results replace the list; the department title is
        // hidden while they show.
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("赵六")));
        assertEquals(View.GONE, contacts.findViewById(R.id.meeting_contacts_title).getVisibility());
        tap(rows, 0);
        // The fourth pick comes from the search results, and picks made in the earlier lists are
        // kept.
        assertEquals("4位同事", text(contacts, R.id.meeting_contacts_count));
        contacts.findViewById(R.id.meeting_contacts_submit).performClick();
        // This back() must come now: it consumes the contacts intent, so the next child() peeks
        // the attendee screen's intent.
        back(activity, contacts);
        assertEquals("4人", people.getText().toString());

        // The attendee list removes 王五; the user's own row has no delete button
        activity.findViewById(R.id.meeting_people).performClick();
        JoinPeopleActivity join = child(activity, JoinPeopleActivity.class);
        RecyclerView joined = join.findViewById(R.id.meeting_join_rv);
        // Row 0 is the logged-in user; row 2 is the third pick.
        assertEquals(View.GONE, row(joined, 0).findViewById(R.id.item_joinpeople_delete).getVisibility());
        row(joined, 2).findViewById(R.id.item_joinpeople_delete).performClick();
        assertEquals("与会者(3)", text(join, R.id.title_name));
        // The back key finishes the attendee screen with the edited list as its result, which
        // back() hands to the booking screen.
        join.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(activity, join);
        assertEquals("3人", people.getText().toString());

        activity.findViewById(R.id.meeting_reservation).performClick();
        // Booking posts to the portal, and the screen finishes only after the reply arrives.
        assertTrue(TestPortal.idleUntil(activity::isFinishing));
        assertEquals("预约会议成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = ((List<JsonObject>) portal("meetings")).get(0);
        assertEquals("张三的会议", order.get("subject").getAsString());
        // The start is sent in UTC: 14:30 at UTC+8, minus eight hours, gives 06:30 on the same
        // day.
        assertEquals(year + "-03-15 06:30", order.get("startTime").getAsString());
        assertEquals("90", order.get("length").getAsString());
        // A voice meeting is sent with both voice and data media types.
        assertEquals("Voice,Data", order.get("mediaTypes").getAsString());
        // The attendees array leaves out the logged-in user and carries each remaining pick's code
        // with its mobile number, which is empty when the record has none.
        assertEquals("[{\"userUUID\":\"lisi\",\"sms\":\"13800000002\"},{\"userUUID\":\"zhaoliu\",\"sms\":\"\"}]",
                order.get("attendees").toString());
    }

    @Test
    public void contactsHoldAtMost200AndBackKeepsTheCallersPicks() throws Exception {
        // 199 preset picks plus one tap reach the limit of 200 exactly.
        ArrayList<MeetingPersonModel> picks = new ArrayList<>();
        for (int i = 0; i < 199; i++) {
            MeetingPersonModel person = new MeetingPersonModel();
            person.setCode("p" + i);
            picks.add(person);
        }
        // Picks passed in under "items" count toward the limit, and the logged-in user is not
        // added on top, since 199 + 1 tap shows as 200.
        MeetingContactsActivity contacts = Robolectric.buildActivity(MeetingContactsActivity.class,
                new Intent().putExtra("items", picks)).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.meeting_contacts_rv);
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("张三,李四")));
        tap(rows, 1);
        assertEquals("确定(200/200)", text(contacts, R.id.meeting_contacts_submit));
        ((EditText) contacts.findViewById(R.id.ac_et_search)).setText("王");
        assertTrue(TestPortal.idleUntil(() -> names(rows).equals("王五")));
        tap(rows, 0);
        // A pick past 200 is refused with a toast, and the count does not change.
        assertEquals("已超过会议人数最大值", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(200/200)", text(contacts, R.id.meeting_contacts_submit));
        // The toolbar back returns RESULT_OK with the list the caller passed in, so the pick made
        // on this screen is dropped: 199 items, not 200.
        contacts.findViewById(R.id.ac_iv_press_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        assertEquals(199, ((List<?>) shadowOf(contacts).getResultIntent().getSerializableExtra("items")).size());
    }

    @Test
    public void departmentHeaderWaitsForTheFirstDepartment() throws Exception {
        // Stopping the portal before the screen starts makes its department request fail.
        TestPortal.stop();
        MeetingContactsActivity contacts = Robolectric.buildActivity(MeetingContactsActivity.class,
                new Intent().putExtra("items", new ArrayList<MeetingPersonModel>())).setup().get();
        assertTrue(TestPortal.idleUntil(() -> "请求异常".equals(ShadowToast.getTextOfLatestToast())));
        // With no department loaded, the header stays hidden.
        assertEquals(View.GONE, contacts.findViewById(R.id.meeting_contacts_title).getVisibility());
    }

    private static <A extends Activity> A child(Activity parent, Class<A> type) {
        // Peeks rather than pops, so the same started intent is still there for back() to consume.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The child is built from the parent's intent so it sees the extras the parent put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the child's result back to the parent and returns the result intent. */
    private static Intent back(Activity parent, Activity child) {
        // Pops the oldest started-for-result intent; receiveResult needs it to route the result to
        // the matching request.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // A child that has not finished has not delivered its result, so the test stops here.
        assertTrue(child.isFinishing());
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), data);
        return data;
    }

    /** Sets the wheels of the open picker and presses its submit. */
    private static void submit(int... values) {
        // The latest dialog is the picker opened by the last click.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        // Flattens the dialog's view tree in layout order.
        collect(root, views);
        int wheel = 0;
        // Wheels take values in the order they appear, so values must match the wheels in count
        // and order; too few values throws ArrayIndexOutOfBoundsException.
        for (View view : views)
            if (view instanceof NumberPicker)
                ((NumberPicker) view).setValue(values[wheel++]);
        // Every text view whose text equals the confirm label is clicked.
        for (View view : views)
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText()))
                view.performClick();
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        // A NumberPicker's children are not visited, so the text field inside each wheel is
        // neither taken as a wheel nor matched as a button.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), into);
    }

    private static View row(RecyclerView rows, int position) {
        // Without measure and layout the RecyclerView creates no view holders and the lookup
        // returns null; the fixed 1080 by 1920 box binds only rows that fit in it.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView rows, int position) {
        row(rows, position).performClick();
    }

    private static String names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data instead of its views, so it needs no layout and reflects the
        // list as soon as the data changes.
        for (Object item : ((BaseQuickAdapter) rows.getAdapter()).getData())
            names.add(((MeetingPersonModel) item).getName());
        return String.join(",", names);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object portal(String name) throws Exception {
        // Reads a static field of the portal class by reflection; the caller casts the result to
        // the type it expects.
        Field field = PortalStandIn.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
