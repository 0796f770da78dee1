/*
 * Shows the user agreement page in a WebView, loading the URL from the "url" intent extra, and
 * passes the "language" and "country" extras to d2.a before the layout is inflated. The back area
 * and the bar title both close the activity. On entry and again in onDestroy it builds a track
 * event (enter_agreement_page, then exit_agreement_page) with a random event id, a timestamp, the
 * liveness value, the biz token and the next shared index, and hands it to e.b; a JSON failure
 * hands over null instead.
 */
package com.renlarel.org.face_sdk.detect.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarel.org.face_sdk.R;
import com.megvii.meglive_sdk.d2;
import com.megvii.meglive_sdk.e;
import com.megvii.meglive_sdk.g5;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementActivity extends Activity {
    public WebView webView;
    /**
     * Set in onCreate and reused by onDestroy, so both events report the same value; it stays 0 if
     * onCreate never reached that assignment.
     */
    public int livenessValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WebView(this).destroy();
        d2.a(this, getIntent().getStringExtra("language"), getIntent().getStringExtra("country"));
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.renlarel_liveness_user_agreement);
        TextView id_tv_title = findViewById(R.id.tv_verify_title);
        id_tv_title.setText(R.string.agreement_title);

        LinearLayout back = (LinearLayout) findViewById(R.id.ll_bar_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_bar_title = findViewById(R.id.tv_bar_title);
        tv_bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_agreement);
        String url_agreement = getIntent().getStringExtra("url");

        // 上报自定义事件log
        livenessValue = e.o(getApplicationContext()).b;
        // The shared project name is set before it is copied into the event's project field.
        g5.a = "SampleProject";
        String bizToken = e.g(this);
        int liveness = livenessValue;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", "track");
            jsonObject.put("project", g5.a);
            jsonObject.put("event_id", UUID.randomUUID().toString());
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("event", "enter_agreement_page");
            // properties
            JSONObject properties = new JSONObject();
            properties.put("liveness", liveness);
            properties.put("biz_token", bizToken);
            properties.put("try_times", 0);
            // The pre-increment gives each event the next shared index: if g5.b is 4, the enter
            // event gets 5 and the later exit event gets 6, provided nothing else increments it in
            // between.
            properties.put("index", ++g5.b);
            jsonObject.put("properties", properties);
            // The last event name is recorded only after all the puts above succeed; on an
            // exception it is left unchanged.
            g5.c = "enter_agreement_page";
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the half-built event is dropped and e.b receives null.
            jsonObject = null;
        }
        e.b(jsonObject);

        // 加载网页链接
        webView.loadUrl(url_agreement);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 上报自定义事件log
        g5.a = "SampleProject";
        // This builds the same event as onCreate but with the exit name, after super.onDestroy has
        // already run.
        String bizToken = e.g(this);
        int liveness = livenessValue;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", "track");
            jsonObject.put("project", g5.a);
            jsonObject.put("event_id", UUID.randomUUID().toString());
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("event", "exit_agreement_page");
            // properties
            JSONObject properties = new JSONObject();
            properties.put("liveness", liveness);
            properties.put("biz_token", bizToken);
            properties.put("try_times", 0);
            properties.put("index", ++g5.b);
            jsonObject.put("properties", properties);
            g5.c = "exit_agreement_page";
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        e.b(jsonObject);
    }
}
