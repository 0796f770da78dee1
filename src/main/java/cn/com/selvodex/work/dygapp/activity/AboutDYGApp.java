/*
 * Shows the about screen: a header with the installed version and a four-row list for feedback,
 * update check, service agreement and privacy policy. Tapping the update row installs a callback
 * on the shared UpdateUtils instance and then starts the check. The callback parses the server
 * reply, flags an update only when the server version code is higher, and reports the other
 * outcomes as toasts through the handler. Installing the downloaded package resumes from two
 * places: a granted result for request 1001, or a return from the unknown-sources settings screen
 * under REQUEST_INSTALL_PACKAGES.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.fragment.UpdateVersionDialogFragment;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;
import cn.com.selvodex.work.dygapp.utils.UpdateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutDYGApp extends BaseActivity implements View.OnClickListener {
    private UserPersenter userPersenter;
    /**
     * Parallel to titles: entry i of each array builds list row i, so this array needs at least as
     * many entries as titles has.
     */
    private int imgId[]={R.mipmap.icon_idea, R.mipmap.icon_refresh, R.mipmap.icon_refresh,R.mipmap.icon_refresh};
    /**
     * The row order fixes the click positions handled in initListView: 0 feedback, 1 update check,
     * 2 agreement, 3 privacy.
     */
    private String titles[]={"意见反馈","检查更新","服务协议", "隐私政策"};
    private UpdateModel info;
    /**
     * Request code for the unknown-sources settings screen opened in onRequestPermissionsResult;
     * onActivityResult matches it to retry the install.
     */
    private static final int REQUEST_INSTALL_PACKAGES = 1;
    /**
     * This is a shared instance whose update callback is replaced on every tap of the update row.
     */
    private UpdateUtils updateUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutdygapp);
        TextView title_name = $(R.id.title_name);
        title_name.setText("关于门户");
        ImageView title_left = $(R.id.title_left);
        title_left.setImageResource(R.mipmap.icon_return_white);
        title_left.setOnClickListener(this);
        userPersenter = new UserPersenter(this);
        updateUtils = UpdateUtils.getInstance();
        initListView();
    }

    /**
     * Builds one map per title, binds the maps to a quick adapter with the version header on top,
     * and routes row taps by position.
     */
    private void initListView(){
        RecyclerView rv=findViewById(R.id.about_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        List<Map<String,Object>> datas = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String,Object> data = new HashMap<>();
            data.put("image",imgId[i]);
            data.put("title",titles[i]);
            datas.add(data);
        }
        BaseQuickAdapter<Map<String,Object>, BaseViewHolder> adapter=new BaseQuickAdapter<Map<String,Object>, BaseViewHolder>(
                R.layout.item_myself_lv,datas) {
            @Override
            protected void convert(BaseViewHolder helper, Map<String,Object> item) {
                TextView tv = helper.getView(R.id.item_myself_tv);
                // setCompoundDrawables draws with the drawable's own bounds, so the arrow's bounds
                // are set to its minimum size before it is attached on the right.
                Drawable drawable=getResources().getDrawable(R.mipmap.icon_more_gray);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                tv.setCompoundDrawables(null,null,drawable,null);
                tv.setText(item.get("title").toString());

            }
        };
        // The header sits above the data rows; the click switch below still treats position 0 as
        // the first title row.
        adapter.addHeaderView(getHeaderView());
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(position==0){
                    Intent intent=new Intent(AboutDYGApp.this,QuestionActivity.class);
                    startActivity(intent);
                }else if(position==1){
                    // The callback is set before diyUpdate so that the check diyUpdate starts uses
                    // this parser and these result handlers.
                    updateUtils.setUpdateCallback(new UpdateCallback() {
                        @Override
                        protected UpdateModel parseJson(String json) {
                            // Unwraps the TResult envelope; a reply without data would make the
                            // following lines throw.
                            TResult<UpdateModel> result = new Gson().fromJson(json, new TypeToken<TResult<UpdateModel>>(){}.getType());
                            UpdateModel data = result.getData();
                            // app_url is appended to the base URL to form the full download
                            // address.
                            data.setApkFileUrl(PubConst.getBaseUrl()+data.getApp_url());
                            data.setNewVersion("apk");
                            // Only a strictly higher server code marks an update. For example,
                            // server "56" against installed 55 sets "Yes", while "55" leaves the
                            // field as parsed. A non-numeric version_code makes Integer.valueOf
                            // throw NumberFormatException.
                            if(Integer.valueOf(data.getVersion_code()) > CommonMethod.getVersion(AboutDYGApp.this)){
                                data.setUpdate("Yes");
                            }
                            return data;
                        }

                        @Override
                        public void hasNewApp(UpdateAppBean updateAppBean, UpdateAppManager updateAppManager) {
                            // The cast holds because parseJson above returns an UpdateModel as the
                            // bean.
                            updateUtils.showDiyDialog(AboutDYGApp.this,(UpdateModel) updateAppBean,updateAppManager);
                        }

                        @Override
                        public void noNewApp(String error) {
                            // Only this exact text counts as already up to date (message 0); any
                            // other error text is reported as a failed fetch (message 2).
                            if(error.equals("没有新版本")){
                                handler.sendEmptyMessage(0);
                            }else{
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    updateUtils.diyUpdate(AboutDYGApp.this);
                }else if(position==2){
                    // Both document rows open the same web view screen and differ only in their
                    // title and url extras.
                    Intent intent=new Intent(AboutDYGApp.this, WebViewActivity.class);
                    intent.putExtra("title","服务协议");
                    intent.putExtra("url","https://m.portal.example/agreement.html");
                    startActivity(intent);
                }else if(position==3){
                    Intent intent=new Intent(AboutDYGApp.this, WebViewActivity.class);
                    intent.putExtra("title","隐私政策");
                    intent.putExtra("url","https://m.portal.example/privacy.html");
                    startActivity(intent);
                }
            }
        });
    }

    private View getHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.header_aboutdygapp, null);
        TextView tv_version= view.findViewById(R.id.header_about_version);
        tv_version.setText("V "+CommonMethod.getVersionName(this)+"."+CommonMethod.getVersion(this));
        return view;
    }

    /**
     * Built with the no-argument constructor on the activity's thread, so messages sent from the
     * update callbacks are handled there and can show toasts and dialogs. Message 0 means already
     * up to date, 1 shows the update dialog with info, and 2 means a failed fetch.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(AboutDYGApp.this,"已经是最新版本!",false);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info",info);
                    UpdateVersionDialogFragment instance = UpdateVersionDialogFragment.getInstance(bundle);
                    instance.show(getSupportFragmentManager(), "dialog");
                    break;
                case 2:
                    ToastUtils.showToast(AboutDYGApp.this,"获取服务器更新信息失败!",false);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are acted on; code 99 is accepted but does nothing.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:

                    break;
                case REQUEST_INSTALL_PACKAGES:
                    // From Android 8.0 the user must have allowed installs from this app, so the
                    // install is retried only if canRequestPackageInstalls now returns true. Older
                    // versions install directly.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0
                        if(getPackageManager().canRequestPackageInstalls()) {
                            updateUtils.installApk();
                        }
                    } else { //8.0以下
                        updateUtils.installApk();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call also runs BaseActivity's handling, which dismisses the permission prompt
        // for 1001 and records denied permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1001) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateUtils.installApk();
            } else {
                // On denial, the unknown-sources settings page for this package opens; its result
                // returns to onActivityResult under REQUEST_INSTALL_PACKAGES.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_INSTALL_PACKAGES);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left:
                // Closes through ActivityUtils, the same helper BaseActivity registers each
                // activity with.
                ActivityUtils.finishActivity();
                break;
        }
    }
}
