/*
 * Shows the current user's profile as a list: a header with an avatar, then one row per label in
 * titles, each paired with a value from the MyInfoModel passed in the "myinfo" extra. Tapping the
 * header's image area opens the system content picker for images. The chosen image is copied to a
 * temp file, compressed, and shown circle-cropped in the header avatar.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.model.MyInfoModel;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CompressHelper;
import cn.com.selvodex.work.dygapp.utils.FileUtil;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_image;
    private MyInfoModel myInfoModel;
    /**
     * Order matters: init picks the MyInfoModel getter by index, 0 to 8 for these nine labels, so
     * reordering or adding a label needs the if chain changed to match.
     */
    private String[] titles = {"名字", "公司", "部门", "职位", "品级", "人员类别", "手机号", "办公电话","手机短号"};
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ((TextView)$(R.id.title_name)).setText("个人资料编辑");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(this);
        init();
    }

    private void init(){
        // May be null when the extra is missing; every row then shows its label with an empty
        // value.
        myInfoModel = (MyInfoModel) getIntent().getSerializableExtra("myinfo");
        RecyclerView recyclerView = $(R.id.myinfo_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.line_decoration));
        recyclerView.addItemDecoration(divider);
        List<Map<String, Object>> maps = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", titles[i]);
            // Stays "" when there is no model or when the index has no matching branch.
            String name = "";
            if (myInfoModel!=null){
                if (i==0){
                    name = myInfoModel.getUsername();
                }else if (i==1){
                    name = myInfoModel.getCorpname();
                }else if (i==2){
                    name = myInfoModel.getDeptname();
                }else if (i==3){
                    name = myInfoModel.getPostname();
                }else if (i==4){
                    name = myInfoModel.getPinji();
                }else if (i==5){
                    name = myInfoModel.getPsnclname();
                }else if (i==6){
                    name = myInfoModel.getMobile();
                }else if (i==7){
                    name = myInfoModel.getOfficephone();
                }else if (i==8){
                    name = myInfoModel.getShortTel();
                }
            }
            map.put("name", name);
            maps.add(map);
        }
        BaseQuickAdapter<Map<String, Object>, BaseViewHolder> adapter = new BaseQuickAdapter<Map<String, Object>, BaseViewHolder>(
                R.layout.item_myinfo_lv, maps
        ) {
            @Override
            protected void convert(BaseViewHolder helper, Map<String, Object> item) {
                helper.setText(R.id.item_myinfo_name, item.get("title").toString());
                // A getter may return null; TextUtils.isEmpty treats null as empty, so such rows
                // show "" and toString is never called on null.
                helper.setText(R.id.item_myinfo_nickname,TextUtils.isEmpty((CharSequence)item.get("name"))?"":item.get("name").toString());
            }
        };
        // The header is added before setAdapter, so it appears above the data rows from the first
        // layout.
        adapter.addHeaderView(getHeaderView());
        recyclerView.setAdapter(adapter);
    }

    private View getHeaderView() {
        // Inflated with a null parent, so no parent layout params are applied to the header root
        // during inflation.
        View headerView = getLayoutInflater().inflate(R.layout.header_myinfo, null);
        headerView.findViewById(R.id.info_image).setOnClickListener(this);
        // iv_image exists only after init has built the header; onActivityResult draws the picked
        // image into it.
        iv_image = headerView.findViewById(R.id.myinfo_image);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
            case R.id.info_image:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored without a message.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data == null) {
                ToastUtils.showToast(this, "图片打开失败",false);
                return;
            }
            try {
                // The picked URI is first turned into a temp file, then imageFile is reassigned to
                // the compressed copy, so it ends up pointing at the compressed file.
                imageFile = FileUtil.getTempFile(this, data.getData());
                imageFile = CompressHelper.getDefault(getApplicationContext()).compressToFile(imageFile);
                // Glide loads the compressed file at low priority with a half-size thumbnail first
                // and crops it to a circle. It shows the default avatar while loading, on error,
                // or when the model is null.
                Glide.with(this).load(imageFile.getAbsoluteFile()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .bitmapTransform(new CropCircleTransformation(this)).thumbnail(0.5f)
                        .placeholder(R.mipmap.img_touxiang_s).priority(Priority.LOW).error(R.mipmap.img_touxiang_s)
                        .fallback(R.mipmap.img_touxiang_s).dontAnimate().into(iv_image);
            } catch (IOException e) {
                // Only IOException from the copy or compression is caught; it shows a toast and
                // logs the stack trace.
                ToastUtils.showToast(this, "图片获取失败",false);
                e.printStackTrace();
            }
        }
    }
}
