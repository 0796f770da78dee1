/*
 * Builds a meeting reservation form and submits it through MeetingPersenter. The attendee list
 * starts with an entry for the logged-in user and is replaced whenever a picker started with
 * MEETINGJOIN returns RESULT_OK. The meeting type comes back from MeetingTypeActivity the same
 * way. Start time and duration sit in fields set by two wheel pickers. The reserve button reads
 * them together with the subject, the type label and the attendees to build a MeetingResParam. A
 * successful reply shows a toast and closes the screen, and errors go to the base activity's
 * onError.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.adapter.AddPeopleAdapter;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;
import cn.com.selvodex.work.dygapp.model.MeetingResParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.MeetingPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MeetingReservationActivity extends BaseActivity implements View.OnClickListener, AddPeopleAdapter.OnRecyclerViewItemClickListener {
    /**
     * Request code shared by both attendee pickers, the join-people screen and the contacts
     * screen; onActivityResult handles their results alike.
     */
    public static final int MEETINGJOIN=1001;
    private TextView tv_peoples, tv_starttime, tv_duration, tv_type;
    /**
     * Current attendee list; each returned picker result replaces it whole, and it is read when
     * the reservation is sent.
     */
    private List<MeetingPersonModel> selImageList;
    private AddPeopleAdapter adapter;
    private EditText meeting_subject;
    private MeetingPersenter meetingPersenter;
    private LogParam logParam;
    /**
     * Chosen start instant; it defaults to half an hour after the form opens.
     */
    private Date startTime;
    /**
     * Meeting length in minutes, sent as text; it starts at 60, which matches the initial "1小时"
     * label and the picker's preselected rows.
     */
    private int duration = 60;
    /**
     * Wheel entries for the duration picker, refilled each time it opens; the selection callback
     * indexes into these fields.
     */
    private List<String> hours = new ArrayList<>();
    private List<String> mins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingreservation);
        ((TextView) $(R.id.title_name)).setText("预约会议");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(this);
        init();
        initRecycler();
    }

    private void init() {
        meetingPersenter = new MeetingPersenter(this);
        $(R.id.meeting_type).setOnClickListener(this);
        $(R.id.meeting_starttime).setOnClickListener(this);
        $(R.id.meeting_duration).setOnClickListener(this);
        $(R.id.meeting_people).setOnClickListener(this);
        tv_starttime = $(R.id.meeting_starttime_tv);
        // The default start is the current time plus 30 minutes; e.g. opening at 14:10 shows
        // 14:40.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        tv_starttime.setText(simpleDateFormat.format(calendar.getTime()));
        startTime = calendar.getTime();

        tv_duration = $(R.id.meeting_duration_tv);
        tv_duration.setText("1小时");
        tv_type = $(R.id.meeting_type_tv);
        tv_peoples = $(R.id.meeting_people_tv);
        meeting_subject = $(R.id.meeting_subject);
        // The subject hint names the logged-in user; if the subject field is left empty, this hint
        // is sent as the subject.
        logParam = MyApplicationLike.getLoginInfo();
        String hint = logParam.getUser_name() + "的会议";
        meeting_subject.setHint(hint);
        TextView reservation = $(R.id.meeting_reservation);
        reservation.setOnClickListener(this);
    }

    private void initRecycler() {
        RecyclerView recyclerView = findViewById(R.id.meeting_reservation_rv);
        selImageList = new ArrayList<>();
        // The organiser is added first, with a code made of the user code plus a fixed suffix; the
        // contacts screen ignores taps on a row with that code.
        MeetingPersonModel addPeopleImage = new MeetingPersonModel();
        LogParam logParam = MyApplicationLike.getLoginInfo();
        addPeopleImage.setName(logParam.getUser_name());
        addPeopleImage.setParentName(logParam.getUser_deptname());
        addPeopleImage.setCode(logParam.getUser_code()+"@company.example");
        selImageList.add(addPeopleImage);

        adapter = new AddPeopleAdapter(this, selImageList, 5);
        adapter.setOnItemClickListener(this);
        tv_peoples.setText(adapter.getRealCount() + "人");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_duration:
                OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // 返回的分别是三个级别的选中位置
                        duration = 0;
                        String tx = "";
                        // The hour part is added only for a non-zero hour row, and the minutes
                        // text only when the hour is zero or the minutes are not; so 0 and 00
                        // gives duration 0, labelled 0分钟.
                        if (options1 != 0) {
                            duration += Integer.valueOf(hours.get(options1)) * 60;
                            tx = Integer.valueOf(hours.get(options1)) + "小时";
                        }
                        if (options1 == 0 || options2 != 0) {
                            tx += Integer.valueOf(mins.get(options2)) + "分钟";
                        }
                        duration += Integer.valueOf(mins.get(options2));
                        tv_duration.setText(tx);
                    }
                })
                        .setCancelText(" ")
                        .setSubmitText("确定")//确定按钮文字
                        .setContentTextSize(15)//设置滚轮文字大小
                        .setTitleSize(16)//设置标题文字大小
                        .setTitleText("会议时长")//标题文字
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .setTitleColor(getResources().getColor(R.color.text_n))//标题文字颜色
                        .setSubmitColor(0xFF02A9F5)//确定按钮文字颜色
                        .setCancelColor(getResources().getColor(R.color.text_s))//取消按钮文字颜色
                        .setTitleBgColor(0xFFF9F9F9)//标题背景颜色
                        .setBgColor(0xFFffffff)//滚轮背景颜色
                        .setItemVisibleCount(4)
                        .setLabels("小时", "分钟", null)
                        .isDialog(true)//以对话框形式显示
                        .isCenterLabel(true) //是否只显示中间选中项的标签文字，false则每项item全部都带有标签。
                        .setLineSpacingMultiplier(3)
                        .build();

                // The lists are rebuilt before setNPicker because the selection callback reads the
                // same fields by index.
                hours = getHours();
                mins = getMins();
                pvNoLinkOptions.setNPicker(hours, mins, null);
                // Preselects hour row 1 and minute row 0, i.e. one hour, matching the default
                // duration.
                pvNoLinkOptions.setSelectOptions(1, 0);
                Dialog mDialog = pvNoLinkOptions.getDialog();
                if (mDialog != null) {

                    // The dialog content is stretched to full width and pinned to the bottom, and
                    // its window slides in with a light dim; the start-time picker below does the
                    // same.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);

                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    pvNoLinkOptions.getDialogContainerLayout().setLayoutParams(params);

                    Window dialogWindow = mDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                        dialogWindow.setDimAmount(0.3f);
                    }
                }
                pvNoLinkOptions.show();
                break;
            case R.id.meeting_people:
                Intent intent = new Intent(this, JoinPeopleActivity.class);
                // The adapter's current attendees go out under "items"; the result comes back
                // through MEETINGJOIN.
                intent.putExtra("items", (ArrayList<MeetingPersonModel>) adapter.getRealData());
                startActivityForResult(intent,MEETINGJOIN);
                break;
            case R.id.meeting_reservation:
                // An empty subject field falls back to the hint, which is built from the user
                // name.
                String subject = !TextUtils.isEmpty(meeting_subject.getText()) ? meeting_subject.getText().toString() : meeting_subject.getHint().toString();
                // Only a type label equal to the voice string resource sends "Voice,Data"; any
                // other label, including the empty one before a type is picked, sends
                // "Video,Data".
                String typeName = !TextUtils.isEmpty(tv_type.getText()) && getResources().getString(R.string.meeting_type_voice).equals(tv_type.getText()) ? "Voice,Data" : "Video,Data";
                MeetingResParam meetingResParam = new MeetingResParam();
                meetingResParam.setSubject(subject);
                meetingResParam.setLength("" + duration);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The start time is sent in GMT; e.g. 09:00 picked on a device at UTC+8 is sent as
                // 01:00 the same day.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String rsStartTime = simpleDateFormat.format(startTime);
                meetingResParam.setStartTime(rsStartTime);
                meetingResParam.setMediaTypes(typeName);
                List<MeetingResParam.JoinPersonsParam> attendees = new ArrayList<>();
                // Only entries with a non-empty id become attendees, each sending its phone as sms
                // and its id as userUUID; entries with an empty or null id are left out.
                for (MeetingPersonModel peopleImage : selImageList) {
                    if (!TextUtils.isEmpty(peopleImage.getId())) {
                        MeetingResParam.JoinPersonsParam joinPersonsParam = new MeetingResParam.JoinPersonsParam();
                        joinPersonsParam.setSms(peopleImage.getPhone());
                        joinPersonsParam.setUserUUID(peopleImage.getId());
                        attendees.add(joinPersonsParam);
                    }
                }
                meetingResParam.setAttendees(attendees);
                // On success the screen closes right after the toast; on error it stays open with
                // the form unchanged.
                meetingPersenter.reservationMeeting(meetingResParam, new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> stringTResult) {
                        ToastUtils.showToast(MeetingReservationActivity.this, "预约会议成功", false);
                        ActivityUtils.finishActivity();
                    }

                    @Override
                    public void onError(String error) {
                        MeetingReservationActivity.this.onError(error);
                    }
                });
                break;
            case R.id.meeting_starttime:
                // The wheels show year, month, day, hour and minute with no seconds; a pick
                // replaces startTime, which keeps the full date, while the label shows only month,
                // day and time.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM月dd日 HH:mm");
                        tv_starttime.setText(simpleDateFormat1.format(date));
                        startTime = date;
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确定按钮文字
                        .setContentTextSize(15)//滚轮文字大小
                        .setTitleSize(16)//标题文字大小
                        .setTitleText("开始时间")//标题文字
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .setTitleColor(getResources().getColor(R.color.text_n))//标题文字颜色
                        .setSubmitColor(0xFF02A9F5)//确定按钮文字颜色
                        .setCancelColor(getResources().getColor(R.color.text_s))//取消按钮文字颜色
                        .setTitleBgColor(0xFFF9F9F9)//标题背景颜色
                        .setBgColor(0xFFffffff)//滚轮背景颜色
                        .setItemVisibleCount(5)//选项控件可见长度
                        .setLabel("-", "-", "", ":", "", "")
                        .isCenterLabel(true) //是否只显示中间选中项的标签文字，false则每项item全部都带有标签。
                        .isDialog(true)//以对话框形式显示
                        .setLineSpacingMultiplier(3)
                        .build();

                Dialog mDialog1 = pvTime.getDialog();
                if (mDialog1 != null) {

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);

                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    pvTime.getDialogContainerLayout().setLayoutParams(params);

                    Window dialogWindow = mDialog1.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                        dialogWindow.setDimAmount(0.3f);
                    }
                }
                pvTime.show();
                break;
            case R.id.meeting_type:
                // The type picker reuses CreateMeetingActivity's request code, which
                // onActivityResult matches.
                startActivityForResult(new Intent(this, MeetingTypeActivity.class), CreateMeetingActivity.MEETINGTYPE);
                break;
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
        }
    }

    /**
     * Returns 24 two-digit hour labels, "00" to "23", so a row's index equals its hour, which the
     * duration callback relies on.
     */
    private List<String> getHours() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i <= 9)
                list.add("0" + i);
            else
                list.add("" + i);
        }
        return list;
    }

    /**
     * Returns four quarter-hour labels, "00", "15", "30" and "45", so row n means n*15 minutes.
     */
    private List<String> getMins() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int t = i * 15;
            if (t < 10)
                list.add("0" + t);
            else
                list.add("" + t);
        }
        return list;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only position -1 opens the contacts picker, passing the current attendees; other
        // positions do nothing here.
        if (position == -1) {
            Intent intent = new Intent(this, MeetingContactsActivity.class);
            intent.putExtra("items", (ArrayList<MeetingPersonModel>) adapter.getRealData());
            startActivityForResult(intent, MEETINGJOIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CreateMeetingActivity.MEETINGTYPE:
                if (RESULT_OK == resultCode) {
                    // The returned label is shown as-is and later compared against the voice
                    // string when reserving.
                    String name = data.getStringExtra("meetingType");
                    tv_type.setText(name);
                }
                break;
            case MEETINGJOIN:
                if (RESULT_OK == resultCode) {
                    // A returned list replaces the attendees whole; this includes the contacts
                    // screen's back button, which returns the list it was given.
                    selImageList = (List<MeetingPersonModel>) data.getSerializableExtra("items");
                    // The adapter and the count label are refreshed together so the grid and the
                    // label agree.
                    adapter.setImages(selImageList);
                    tv_peoples.setText(adapter.getRealCount() + "人");
                }
                break;
        }
    }
}
