/*
 * Builds the user's profile page: a header with name, department, avatar and a verification badge,
 * above an eight-row menu that opens screens, clears the cache, opens notification settings or
 * logs out. onActivityCreated creates the presenters and the liveness manager, then asks the
 * server for the user info and the avatar. The avatar arrives as Base64, is written to a cache
 * file and drawn round with Glide. Face verification runs as a chain: confirmation dialog,
 * getBizToken, preDetect, onPreFinish, startDetect, onDetectFinish, verify2. imageData and
 * isCheckFace are shared by these paths and decide whether verification or a new avatar upload is
 * allowed.
 */
package cn.com.selvodex.work.dygapp.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.AboutDYGApp;
import cn.com.selvodex.work.dygapp.activity.BaseActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.ModifyPwdActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.PatternActivity;
import cn.com.selvodex.work.dygapp.activity.PatternLockActivity;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MyInfoModel;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.CompressHelper;
import cn.com.selvodex.work.dygapp.utils.FileUtil;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MySelfFragment extends Fragment implements DetectCallback, PreCallback {
    private View view;

    /**
     * imgId and titles are parallel arrays read together by index in initListView. The loop runs
     * to titles.length and reads imgId[i], so imgId must be at least as long as titles. The click
     * switch's cases 0 to 7 depend on this same order.
     */
    private int[] imgId = {R.mipmap.icon_personinfor, R.mipmap.icon_face, R.mipmap.icon_sspwd, R.mipmap.icon_editpwd,
            R.mipmap.icon_aboutmh, R.mipmap.icon_clean, R.mipmap.icon_newsts, R.mipmap.icon_exit};
    private String[] titles = {"个人信息", "身份验证", "手势密码锁", "修改密码", "关于移动门户", "缓存清理", "消息推送设置", "退出登录"};
    private BaseQuickAdapter adapter;
    private MyInfoModel myInfoModel;
    private UserPersenter userPersenter;
    private FacePersenter facePersenter;
    private MegLiveManager megLiveManager;
    private CancellationSignal signal;
    private FingerprintManagerCompat manager;
    private TextView tv_name, tv_dept;
    private ImageView iv_img;
    private LinearLayout verify_bg;
    private CheckBox verify_cb;
    private UpdateModel info;
    private SharedPreUtil sharedPreUtil;

    /**
     * Base64 avatar taken from the server field "image_best". It stays null until getHeaderImg
     * answers with data. It is sent as the reference image to getBizToken2 and verify2, and menu
     * row 1 refuses to verify while it is empty.
     */
    private String imageData;
    /**
     * Set from the server's "ischeck" value or by a successful verify2 reply. While true, row 1
     * only shows a toast and openImgGrid refuses a new upload.
     */
    private boolean isCheckFace = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myself, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenters must exist before getUserInfo and initListView run, because initListView
        // reaches getHeaderImg through getHeaderView. The view field used by initListView was
        // already set in onCreateView, which runs before this method.
        sharedPreUtil = new SharedPreUtil(getContext());
        megLiveManager = MegLiveManager.getInstance();
        userPersenter = new UserPersenter(getContext());
        facePersenter = new FacePersenter(getContext());
        signal = new CancellationSignal();
        manager = FingerprintManagerCompat.from(getContext());
        getUserInfo();
        initListView();
    }

    private void initListView() {
        RecyclerView recyclerview = view.findViewById(R.id.myself_rv);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Each row is a map holding a drawable id under "image" and a label under "title"; convert
        // reads both keys back out.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", imgId[i]);
            map.put("title", titles[i]);
            list.add(map);
        }
        adapter = new BaseQuickAdapter<Map<String, Object>, BaseViewHolder>(R.layout.item_myself_lv, list) {
            @Override
            protected void convert(BaseViewHolder helper, Map<String, Object> item) {
                TextView tv_layout = helper.getView(R.id.item_myself_tv);
                // The id was boxed into an Object, so it goes through toString and Integer.valueOf
                // to get back the int resource id.
                Drawable drawable = getContext().getResources().getDrawable(Integer.valueOf(item.get("image").toString()));
                // setCompoundDrawables draws nothing useful unless bounds are set, so each
                // drawable gets bounds from its own minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                Drawable drawable1 = getContext().getResources().getDrawable(R.mipmap.icon_more_gray2);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_layout.setCompoundDrawables(drawable, null, drawable1, null);
                tv_layout.setText(item.get("title").toString());
                // indexOf searches the data list, so the header does not shift the count. The
                // titles differ, so each map is found at its own index. With eight rows, index 0
                // (personal info) and index 4 (about) show the separator line.
                if (adapter.getData().indexOf(item) % 4 == 0) {//index=0,4,8...
                    helper.getView(R.id.item_myself_line).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.item_myself_line).setVisibility(View.GONE);
                }
            }
        };
        // The header is attached before the adapter is set. The switch below treats positions 0 to
        // 7 as the rows in titles order.
        adapter.addHeaderView(getHeaderView());
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position) {
                    case 0://个人信息
                        Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                        webIntent.putExtra("title", "个人信息");
                        // PubConst.getEnvironment picks one of two base addresses and the path is
                        // appended. CommonMethod.addUrlToken then adds the current login token
                        // before the web view opens the page.
                        String myInfoUrl = PubConst.getEnvironment("http://192.168.22.92:8032", "https://mobile.example/contacts_mobile") + "/user-info-edit";
                        webIntent.putExtra("url", CommonMethod.addUrlToken(myInfoUrl, MyApplicationLike.getLoginInfo().getToken()));
                        startActivity(webIntent);
                        break;
                    case 1://身份认证
                        // Verification compares the face against the stored avatar, so it needs
                        // imageData. Once it has passed, the row only reports that; otherwise the
                        // confirmation dialog opens.
                        if (TextUtils.isEmpty(imageData)) {
                            ToastUtils.showToast(getContext(), "请上传头像后再验证身份", false);
                        } else {
                            if (isCheckFace) {
                                ToastUtils.showToast(getContext(), "身份验证已通过", false);
                            } else {
                                showDialog();
                            }
                        }
                        break;
                    case 2://手势
                        // A non-empty value under "share_pattern_lock" means a pattern is already
                        // set, so PatternActivity opens with type 1. An empty value opens
                        // PatternLockActivity instead.
                        String pattern = (String) sharedPreUtil.getParam("share_pattern_lock", "");
                        if (pattern.length() > 0) {
                            Intent intent = new Intent(getContext(), PatternActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), PatternLockActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 3://修改密码
                        Intent intent = new Intent(getContext(), ModifyPwdActivity.class);
                        startActivity(intent);
                        break;
                    case 4://关于移动门户
                        Intent mIntent = new Intent(getContext(), AboutDYGApp.class);
                        startActivity(mIntent);
                        break;
                    case 5://清除缓存
                        CommonMethod.clearAllData(getContext(), true);
                        break;
                    case 6://消息推送设置
                        // From Android 8.0 notifications are set per channel, so this opens the
                        // settings page for the push agent's message channel. Older versions open
                        // the app's details screen, addressed by a "package:" URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //直接打开Notification Channel设置
                            Intent intent1 = new Intent();
                            intent1.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent1.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            intent1.putExtra(Settings.EXTRA_CHANNEL_ID, MyApplicationLike.getmPushAgent().getMessageChannel());
                            startActivity(intent1);
                        } else {
                            //直接打开App的通知设置
                            Intent intent2 = new Intent();
                            intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            intent2.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent2);
                        }
                        break;
                    case 7://退出登录
                        // Logout goes through MyApplicationLike.loginOut with an empty string as
                        // its second argument.
                        MyApplicationLike.loginOut(getContext(), "");
                        break;
                }
            }
        });
    }

    /**
     * The header is inflated with no parent. The header views stored in fields here are later
     * written by decodeHeaderImg, getUserInfo and onDetectFinish.
     */
    private View getHeaderView() {
        View head = LayoutInflater.from(getContext()).inflate(R.layout.header_myself, null);
        tv_name = head.findViewById(R.id.item_myself_name);
        iv_img = head.findViewById(R.id.item_myself_img);
        tv_dept = head.findViewById(R.id.item_myself_dept);
        verify_bg = head.findViewById(R.id.item_myself_bg);
        verify_cb = head.findViewById(R.id.item_myself_cb);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from Android M. If camera and storage are not
                // granted, this tap only asks the host BaseActivity for them and does not open the
                // picker. On older versions the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissions = PermissionTool.getCameraAndStoragePermissions();
                    if (!PermissionTool.hasPermissions(getContext(), permissions)) {
                        ((BaseActivity) getContext()).requestPermissions(permissions);
                    } else {
                        openImgGrid();
                    }
                } else {
                    openImgGrid();
                }
            }
        });
        getHeaderImg();
        return head;
    }

    private void getHeaderImg() {
        // The reply data is an untyped Object. When it is not null it is cast to a string map and
        // decoded; null data leaves the header as it was.
        facePersenter.getHeaderImg2(new OnCallBack<TResult<Object>>() {
            @Override
            public void onNext(TResult<Object> result) {
                Object data = result.getData();
                if (data != null) {
                    // The cast is unchecked, so a reply shaped differently from a string map would
                    // fail only when decodeHeaderImg reads its values.
                    Map<String, String> map = (Map<String, String>) data;
                    decodeHeaderImg(map);
                }
            }

            @Override
            public void onError(String e) {
                Logger.e("MySelfFragment", e);
                ((MainActivity) getContext()).onError(e);
            }
        });
    }

    /**
     * Uploads are blocked once verified, because the avatar is the verification reference. The
     * picker singleton is limited to one image, and request code 1001 is the one onActivityResult
     * checks.
     */
    private void openImgGrid() {
        if (isCheckFace) {
            ToastUtils.showToast(getContext(), "身份验证已通过，不允许再上传头像", false);
        } else {
            ImagePicker.getInstance().setSelectLimit(1);
            Intent intent = new Intent(getContext(), ImageGridActivity.class);
            intent.putExtra("TAKE", true); // 是否是直接打开相机
            startActivityForResult(intent, 1001);
        }
    }

    private void decodeHeaderImg(Map<String, String> map) {
        imageData = map.get("image_best");
        //人脸识别状态（Y：已验）
        isCheckFace = (!TextUtils.isEmpty(map.get("ischeck")) && "Y".equals(map.get("ischeck")));
        if (isCheckFace) {//已认证
            verify_bg.setBackground(getResources().getDrawable(R.drawable.btn_verify_y));
            verify_cb.setText("已验证");
            verify_cb.setButtonDrawable(R.mipmap.icon_yespass);
        } else {//未认证
            verify_bg.setBackground(getResources().getDrawable(R.drawable.btn_verify_n));
            verify_cb.setText("未验证");
            verify_cb.setButtonDrawable(R.mipmap.icon_nopass);
        }
        if (!TextUtils.isEmpty(imageData)) {
            // Files go under cacheDir/headerImg. Each decode writes a new file with a random UUID
            // name instead of overwriting an earlier one.
            File appDir = new File(getContext().getCacheDir().getAbsolutePath() + "/headerImg");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String fileName = UUID.randomUUID().toString() + ".png";
            String photoFilePath = appDir.getAbsolutePath() + File.separator + fileName;

            try {
                byte[] byteArray = Base64.decode(imageData, Base64.DEFAULT);
                // A failed write skips setHeaderImg, so the previous image stays in place.
                FileOutputStream outStream = new FileOutputStream(photoFilePath);
                outStream.write(byteArray, 0, byteArray.length);
                outStream.flush();
                outStream.close();
                setHeaderImg(new File(photoFilePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Glide draws the file cropped to a circle and loads a half-size thumbnail first. The same
     * default avatar serves as placeholder, error image and fallback for a null model. dontAnimate
     * switches off the fade-in.
     */
    private void setHeaderImg(File imgFile) {
        Glide.with(getContext())
                .load(imgFile.getAbsoluteFile())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .thumbnail(0.5f)
                .placeholder(R.mipmap.img_touxiang_s)//图片加载出来前，显示此图片
                .priority(Priority.LOW)//设置优先级
                .error(R.mipmap.img_touxiang_s)//设置错误图片
                .fallback(R.mipmap.img_touxiang_s)//设置请求 url 为空图片
                .dontAnimate()
                .into(iv_img);
    }

    private void getUserInfo() {
        userPersenter.getUserInfo(new OnCallBack<TResult<MyInfoModel>>() {
            @Override
            public void onNext(TResult<MyInfoModel> result) {
                // The department name is copied into the saved login info, so code that reads that
                // info later sees it. The name and department labels are then filled in.
                myInfoModel = result.getData();
                LogParam param = MyApplicationLike.getLoginInfo();
                param.setUser_deptname(myInfoModel.getDeptname());
                MyApplicationLike.saveLoginInfo(param);
                tv_name.setText(myInfoModel.getUsername());
                tv_dept.setText(myInfoModel.getDeptname());
            }

            @Override
            public void onError(String e) {
                ((MainActivity) getContext()).onError(e);
            }
        });
    }

    private void getBizToken() {
        // Sends the user name and the avatar as the reference image to getBizToken2. The returned
        // token starts the liveness SDK's preparation, with this fragment as the PreCallback that
        // receives onPreFinish.
        facePersenter.getBizToken2(MyApplicationLike.getLoginInfo().getUser_name(), null,
                imageData, null, new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> result) {
                        String token = result.getData();
                        // The model path is whatever FileUtil.saveAssets returns for the asset
                        // "facelivemodel.bin" and the "model" argument. It goes to preDetect
                        // together with the language "zh".
                        String modelPath = FileUtil.saveAssets(getContext(), "facelivemodel.bin", "model");
                        megLiveManager.preDetect(getContext(), token, "zh", "https://api.megvii.com", modelPath, MySelfFragment.this);
                    }

                    @Override
                    public void onError(String e) {
                        Logger.e("MySelfFragment",e);
                        ((MainActivity) getContext()).onError(e);
                    }
                });
    }

    /**
     * Nothing is shown while the SDK prepares; only the end of preparation, in onPreFinish, is
     * handled.
     */
    @Override
    public void onPreStart() {

    }

    @Override
    public void onDetectFinish(String token, int errorCode, String message, String data) {
        // Only errorCode 1000 goes on to server verification; any other code shows the SDK's
        // message. verify2 receives the detection token, the detection data and the avatar.
        if (errorCode == 1000) {
            facePersenter.verify2(token, data, imageData, null, null, new OnCallBack<TResult<String>>() {
                @Override
                public void onNext(TResult<String> result) {
                    String resultMsg = result.getResultMsg();
                    // Success is only recognised when resultMsg contains "SUCCESS". Any other
                    // reply leaves isCheckFace and the badge unchanged, with no message shown.
                    if (!TextUtils.isEmpty(resultMsg) && resultMsg.contains("SUCCESS")) {
                        isCheckFace = true;
                        verify_bg.setBackground(getResources().getDrawable(R.drawable.btn_verify_y));
                        verify_cb.setText("已验证");
                        verify_cb.setButtonDrawable(R.mipmap.icon_yespass);
                        ToastUtils.showToast(getContext(), "验证成功", false);
                    }
                }

                @Override
                public void onError(String e) {
                    Logger.e("MySelfFragment",e);
                    ((MainActivity) getContext()).onError(e);
                }
            });
        } else {
            ToastUtils.showToast(getContext(), message, false);
        }
    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorMessage) {
        // Only errorCode 1000 from preparation starts detection, with vertical detection type 0.
        // This fragment is the DetectCallback, so the result arrives in onDetectFinish.
        if (errorCode == 1000) {
            megLiveManager.setVerticalDetectionType(0);
            megLiveManager.startDetect(this);
        } else {
            ToastUtils.showToast(getContext(), errorMessage, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 1001 from openImgGrid, and only when data came back. Result code
        // 1004 carries the picked items under "extra_result_items"; any other result code is
        // ignored.
        if (requestCode == 1001 && data != null) {
            switch (resultCode) {
                case 1004:
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() > 0) {
                        // The picker allows one image, so only the first item is used. It is
                        // compressed by CompressHelper before upload.
                        File file = new File(images.get(0).path);
                        File newFile = CompressHelper.getDefault(getContext()).compressToFile(file);
                        facePersenter.uploadImg("1", MyApplicationLike.getLoginInfo().getUser_name(), null,
                                newFile, new OnCallBack<TResult<String>>() {
                                    @Override
                                    public void onNext(TResult<String> result) {
                                        // After a successful upload the avatar is fetched again,
                                        // so the header shows the server's copy and imageData and
                                        // isCheckFace are updated from it.
                                        getHeaderImg();
                                    }

                                    @Override
                                    public void onError(String e) {
                                        Logger.e("MySelfFragment", e);
                                        ((MainActivity) getContext()).onError(e);
                                    }
                                });
                    }
                    break;
            }
        }
    }

    private void showDialog() {
        // This local view hides the fragment's view field; only the dialog layout is used here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choise_account, null);
        TextView tv_title = (TextView) (view.findViewById(R.id.dialog_choise_title));
        tv_title.setVisibility(View.GONE);
        TextView tv_content = (TextView) (view.findViewById(R.id.dialog_choise_rv));
        tv_content.setTextSize(15);
        tv_content.setText("请确认当前头像是你本人，身份验证时将以该头像作为人脸识别依据，验证通过后将不允许再上传头像和身份验证。");
        TextView submit = view.findViewById(R.id.dialog_choise_submit);
        TextView cancel = view.findViewById(R.id.dialog_choise_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // Touching outside cannot close the dialog, so the user must confirm or cancel. Confirming
        // starts getBizToken before dismissing, and the network call carries on after the dialog
        // closes.
        alertDialog.setCanceledOnTouchOutside(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBizToken();
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancels the CancellationSignal created in onActivityCreated; onResume does not create a
        // new one.
        signal.cancel();
        super.onPause();
    }

    /**
     * Message 0 shows a toast that the app is up to date. Message 1 puts the info field into a
     * Bundle under "info" and shows UpdateVersionDialogFragment. Message 2 reports that the update
     * check failed, and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://无新版本
                    ToastUtils.showToast(getContext(), "已经是最新版本!", false);
                    break;
                case 1://有新版本
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    UpdateVersionDialogFragment.getInstance(bundle).show(((FragmentActivity) getContext()).getSupportFragmentManager(), "dialog");
                    break;
                case 2://获取更新信息失败
                    ToastUtils.showToast(getContext(), "获取服务器更新信息失败!", false);
                    break;
            }
        }
    };

    //指纹验证回调
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        private static final String TAG = "MyCallBack";

        /**
         * The error, failure and help callbacks each post message 3 and show the callback text in
         * a toast. Message 3 matches none of the handler's cases, so the toast is the only visible
         * effect.
         */
        @Override//指纹识别出错时回调
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            handler.sendEmptyMessage(3);
            ToastUtils.showToast(getContext(), "onAuthenticationError: " + errString, false);
        }

        @Override//指纹不匹配时回调
        public void onAuthenticationFailed() {
            handler.sendEmptyMessage(3);
            ToastUtils.showToast(getContext(), "onAuthenticationFailed: 验证失败", false);
        }

        @Override//识别过程中有提示信息时回调
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            handler.sendEmptyMessage(3);
            ToastUtils.showToast(getContext(), "onAuthenticationHelp: " + helpString, false);
        }

        /**
         * Success only shows a toast; no state in the fragment changes.
         */
        @Override//指纹验证成功时回调
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            ToastUtils.showToast(getContext(), "onAuthenticationSucceeded: 验证成功", false);
        }
    }
}
