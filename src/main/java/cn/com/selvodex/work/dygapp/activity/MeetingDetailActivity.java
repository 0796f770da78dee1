/*
 * Declares an activity holding a single meeting info field and nothing else.
 */
package cn.com.selvodex.work.dygapp.activity;

import cn.com.selvodex.work.dygapp.model.MeetingInfo;

public class MeetingDetailActivity extends BaseActivity {
    private MeetingInfo meetingInfo;
}
