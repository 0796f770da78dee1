/*
 * Runs face verification: a confirmation dialog, then a server request for a bizToken, then the
 * face SDK's pre-detection and detection. Control passes from showDialog to getBizToken on
 * confirm, then to preDetect, then to preCallback, which starts detection and reports to the
 * caller's DetectCallback. One shared static instance is reconfigured by every getInstance call,
 * which overwrites all fields. getInstance must therefore run before showDialog, and the latest
 * caller's context and callbacks win.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

public class FaceIDUtils {
    private FacePersenter facePersenter;
    private Context context;
    private MegLiveManager megLiveManager;
    private String liveness_type;
    private LogParam logParam;
    private DetectCallback detectCallback;
    private String imageData;
    public static final String LIVENESS_MEGLIVE = "meglive";    //有活体检测
    public static final String LIVENESS_STILL = "still";        //无活体检测

    /**
     * Created once when the class loads and never replaced; getInstance only reassigns its fields.
     */
    private static FaceIDUtils faceIDUtils = new FaceIDUtils();

    public static FaceIDUtils getInstance(Context context, FacePersenter facePersenter, String liveness_type, LogParam logParam, String imageData, DetectCallback detectCallback) {
        faceIDUtils.context = context;
        faceIDUtils.facePersenter = facePersenter;
        faceIDUtils.megLiveManager = MegLiveManager.getInstance();
        faceIDUtils.liveness_type = liveness_type;
        faceIDUtils.logParam = logParam;
        faceIDUtils.imageData = imageData;
        faceIDUtils.detectCallback = detectCallback;
        return faceIDUtils;
    }

    /**
     * The title view is hidden and msg is shown at size 15. Tapping outside does not close the
     * dialog, and only the confirm button starts the token request.
     */
    public void showDialog(String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choise_account, null);
        TextView tv_title = view.findViewById(R.id.dialog_choise_title);
        tv_title.setVisibility(View.GONE);
        TextView tv_content = view.findViewById(R.id.dialog_choise_rv);
        tv_content.setTextSize(15);
        tv_content.setText(msg);

        TextView dialog_choise_submit = view.findViewById(R.id.dialog_choise_submit);

        TextView dialog_choise_cancle = view.findViewById(R.id.dialog_choise_cancle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        dialog_choise_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is asynchronous, so the dialog closes while it is still pending.
                getBizToken();
                alertDialog.dismiss();

            }
        });
        dialog_choise_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * 请后台用非对外公开的方法获取 bizToken
     */
    private void getBizToken() {

        // Sends the user name, a null second argument, the image data and the liveness type. On
        // success, the string FileUtil.saveAssets returns for the model asset goes to preDetect as
        // the license, with "zh" as language.
        facePersenter.getBizToken2(logParam.getUser_name(), null, imageData, liveness_type, new OnCallBack<TResult<String>>(){

            @Override
            public void onNext(TResult<String> o) {
                String bizToken = o.getData();
                String verigylicense = FileUtil.saveAssets(context, "facelivemodel.bin", "model");
                megLiveManager.preDetect(context, bizToken, "zh", "https://api.megvii.com", verigylicense, preCallback);
            }

            @Override
            public void onError( String msg ) {
                Logger.e("FaceIDUtils",msg);
                ToastUtils.showToast(context, "获取人脸识别令牌失败，人脸验证异常！"+msg, false);
            }

        });

    }

    /**
     * Created along with the singleton; it reads the fields at callback time, so it uses whatever
     * the last getInstance set.
     */
    private PreCallback preCallback = new PreCallback() {
        @Override
        public void onPreStart() {

        }

        @Override
        public void onPreFinish(String token, int resultCode, String resultMessage) {
            // Only result code 1000 moves on to detection; any other code toasts the SDK's message
            // and ends the flow.
            if (resultCode == 1000) {
                megLiveManager.setVerticalDetectionType(0);
                megLiveManager.startDetect(detectCallback);

            } else {
                ToastUtils.showToast(context, resultMessage, false);
            }
        }
    };

}
