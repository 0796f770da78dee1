package cn.com.selvodex.work.dygapp.activity;

import android.widget.CheckBox;
import android.widget.TextView;

public class CreateMeetingActivity extends BaseActivity {
    /**
     * Request code for picking the meeting type (MeetingTypeActivity).
     */
    public static final int MEETINGTYPE = 1000;
    private TextView tv_type;
    private CheckBox cb_needPwd;

}
