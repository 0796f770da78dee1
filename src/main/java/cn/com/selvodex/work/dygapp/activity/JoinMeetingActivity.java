/*
 * Activity subclass declaring two EditText fields, meetingID and meetingPwd.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.widget.EditText;

public class JoinMeetingActivity extends BaseActivity {

    private EditText meetingID;
    private EditText meetingPwd;
}
