/*
 * Runs a first-login identity check built on a stored head photo and a liveness check. On creation
 * it fetches the photo through FacePersenter and decodes its Base64 field into imageData and a
 * cached file shown in a circle. Tapping the photo takes a new one, which is compressed and
 * uploaded, and the photo is then fetched again. The auth button needs a non-empty imageData and
 * hands it to FaceIDUtils with detectCallback. The success path of detectCallback verifies through
 * FacePersenter.verify2, records a login log and opens MainActivity, so imageData is the state all
 * three paths share.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CompressHelper;
import cn.com.selvodex.work.dygapp.utils.FaceIDUtils;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.megvii.meglive_sdk.listener.DetectCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FirstLoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_img;
    private UserPersenter userPersenter;
    private FacePersenter facePersenter;
    private FaceIDUtils faceIDUtils;
    private String imageData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlogin);
        ((TextView)$(R.id.title_name)).setText("登陆验证");
        ImageView left = $(R.id.title_left);
        left.setImageResource(R.mipmap.icon_return_white);
        left.setOnClickListener(this);

        iv_img = $(R.id.firstlogin_img);
        iv_img.setOnClickListener(this);
        $(R.id.firstlogin_auth).setOnClickListener(this);
        $(R.id.firstlogin_cancle).setOnClickListener(this);

        facePersenter = new FacePersenter(this);
        userPersenter = new UserPersenter(this);

        getHeaderImg();

        requestPermissions(PermissionTool.getCameraAndStoragePermissions());
    }

    /**
     * 获取头像
     */
    private void getHeaderImg(){
        // Called from onCreate and again after each upload. Only a non-null data value reaches
        // decodeHeaderImg, and that value must be a Map with string values or the cast fails.
        facePersenter.getHeaderImg2(new OnCallBack<TResult<Object>>() {
            @Override
            public void onNext(TResult<Object> stringTResult) {
                Object data = stringTResult.getData();
                if(data != null){
                    Map<String,String> map = (Map<String,String>) data;
                    decodeHeaderImg(map);
                }
            }

            @Override
            public void onError(String e) {
                Logger.e("FirstLoginActivity",e);
                FirstLoginActivity.this.onError(e);
            }
        });
    }
    /**
     * Receives the liveness result from FaceIDUtils. Only code 1000 goes on to server
     * verification; any other code shows the returned message in a toast.
     */
    private DetectCallback detectCallback = new DetectCallback() {
        @Override
        public void onDetectFinish(String verifyId, int code, String message, String delta) {
            if (code == 1000) {
                //活体成功
                facePersenter.verify2(verifyId, delta, imageData, null, null, new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> stringTResult) {
                        String resultMsg = stringTResult.getResultMsg();
                        // The user counts as verified only when resultMsg contains "SUCCESS". Any
                        // other message leaves the user on this page with no toast.
                        if(!TextUtils.isEmpty(resultMsg) && resultMsg.contains("SUCCESS")){
                            // The login-log result is ignored on both paths, and MainActivity
                            // opens right away without waiting for it.
                            userPersenter.saveLoginLog(MyApplicationLike.getLoginInfo(), new OnCallBack<TResult<String>>() {
                                @Override
                                public void onNext(TResult<String> stringTResult) {

                                }

                                @Override
                                public void onError(String e) {

                                }
                            });
                            Intent intent = new Intent(FirstLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            ActivityUtils.finishActivity();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        Logger.e("FirstLoginActivity",e);
                        FirstLoginActivity.this.onError(e);
                    }
                });
            } else {
                ToastUtils.showToast(FirstLoginActivity.this,"人脸验证结果失败："+message,false);
            }
        }
    };
    /**
     * @功能 base64转图片
     */
    private void decodeHeaderImg(Map<String, String> map) {
        // imageData is set before the empty check. A response without image_best therefore clears
        // it, and the auth button asks for a photo again.
        String image_best = map.get("image_best");
        imageData = image_best;
        if(!TextUtils.isEmpty(image_best)){
            File file = new File(getCacheDir().getAbsolutePath() + "/headerImg");
            //if folder is not exist,create the folder
            if (!file.exists()) {
                file.mkdirs();
            }
            // A random UUID file name means each fetch writes a new file under cache/headerImg
            // instead of replacing the previous one.
            String name = file.getAbsolutePath() + File.separator + UUID.randomUUID().toString()+".png";
            try {
                byte[] bytes = Base64.decode(image_best,Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(name);
                fos.write(bytes,0,bytes.length);
                fos.flush();
                fos.close();
                // The image is shown only after the bytes are written and the stream is closed. If
                // writing throws an IOException, the stack trace is printed and the view keeps its
                // previous image.
                setHeaderImg(new File(name));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setHeaderImg(File file) {
        // Glide loads the file cropped to a circle and uses the default avatar as placeholder,
        // error and fallback image.
        Glide.with(this)
                .load(file.getAbsoluteFile())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)//缓存修改过后的图片
                .bitmapTransform(new CropCircleTransformation(this))
                .thumbnail(0.5f)
                .placeholder(R.mipmap.img_touxiang_s)
                .priority(Priority.LOW)
                .error(R.mipmap.img_touxiang_s)
                .fallback(R.mipmap.img_touxiang_s)
                .dontAnimate()
                .into(iv_img);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow and the cancel button both start LoginActivity before calling
            // ActivityUtils.finishActivity.
            case R.id.title_left:
                startActivity(new Intent(FirstLoginActivity.this, LoginActivity.class));
                ActivityUtils.finishActivity();
                break;
            case R.id.firstlogin_img:
                // Runtime permissions apply only from Android M on, so older versions open the
                // picker directly. On M and later, a missing camera or storage permission triggers
                // a request instead, and the user has to tap again.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    List<String> permissions = PermissionTool.getCameraAndStoragePermissions();
                    if(PermissionTool.hasPermissions(FirstLoginActivity.this, permissions)){
                        ImagePicker.getInstance().setSelectLimit(1);
                        Intent mIntent = new Intent(FirstLoginActivity.this, ImageGridActivity.class);
                        // 是否是直接打开相机
                        mIntent.putExtra("TAKE", true);
                        // Request code 1001 is what onActivityResult matches to handle the picked
                        // photo.
                        startActivityForResult(mIntent, 1001);
                    }else {
                        requestPermissions(permissions);
                    }
                }else {
                    ImagePicker.getInstance().setSelectLimit(1);
                    Intent mIntent = new Intent(FirstLoginActivity.this, ImageGridActivity.class);
                    // 是否是直接打开相机
                    mIntent.putExtra("TAKE", true);
                    startActivityForResult(mIntent, 1001);
                }
                break;
            case R.id.firstlogin_auth:
                // imageData is filled only by decodeHeaderImg, so a photo must have been fetched
                // from the server before verification can start.
                if (TextUtils.isEmpty(imageData)){
                    //未获取头像数据
                    ToastUtils.showToast(FirstLoginActivity.this,"请点击上方图片进行头像上传",false);
                }else {
                    LogParam loginInfo = MyApplicationLike.getLoginInfo();
                    // The dialog text tells the user that this photo becomes the face-matching
                    // reference and cannot be uploaded again once verification passes.
                    faceIDUtils = FaceIDUtils.getInstance(this, facePersenter, "meglive", loginInfo, imageData, detectCallback);
                    faceIDUtils.showDialog("请确认当前头像是你本人，身份验证时将以该头像作为人脸识别依据，验证通过后将不允许再上传头像和身份验证。");
                }
                break;
            case R.id.firstlogin_cancle:
                startActivity(new Intent(FirstLoginActivity.this, LoginActivity.class));
                ActivityUtils.finishActivity();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with non-null data and result code 1004 is handled; all other results
        // are ignored.
        if (requestCode == 1001 && data != null){
            if (resultCode == 1004) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    // Only the first picked image is used, matching the select limit of 1. Its
                    // compressed copy, not the original, is uploaded under the logged-in user's
                    // name, and success refreshes both the shown photo and imageData.
                    File file = new File(images.get(0).path);
                    //文件压缩
                    File cFile = CompressHelper.getDefault(this).compressToFile(file);

                    //上传图片
                    facePersenter.uploadImg("1", MyApplicationLike.getLoginInfo().getUser_name(),null,cFile, new OnCallBack<TResult<String>>() {
                        @Override
                        public void onNext(TResult<String> stringTResult) {
                            //重新获取头像信息
                            getHeaderImg();
                        }

                        @Override
                        public void onError(String e) {
                            Logger.e("FirstLoginActivity",e);
                            FirstLoginActivity.this.onError(e);
                        }
                    });
                }

            }

        }
    }
}
