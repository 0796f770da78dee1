/*
 * Lets the user pick a meeting type. Tapping the voice or video option returns that view's
 * displayed text to the caller under the "meetingType" extra with RESULT_OK, then closes the
 * screen. The back icon closes it without setting a result.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

public class MeetingTypeActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingtype);
        ((TextView)$(R.id.title_name)).setText("会议类型");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(this);
        init();
    }

    private void init(){
        $(R.id.meeting_type_voice).setOnClickListener(this);
        $(R.id.meeting_type_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
            case R.id.meeting_type_voice:
            case R.id.meeting_type_video:
                Intent intent = new Intent();
                // The cast assumes both option views are TextViews. The caller receives the
                // visible label text, not a view id, so changing the layout wording changes the
                // returned value.
                intent.putExtra("meetingType",((TextView)v).getText().toString());
                setResult(RESULT_OK,intent);
                ActivityUtils.finishActivity();
                break;
        }
    }
}
