/*
 * Wraps the face-verification, profile-image, upload and family-list requests of IFaceService,
 * reporting each outcome to an OnCallBack. Every public method first checks a proxy flag read once
 * in the constructor; if it is set, the callback's onError gets a fixed message and no request is
 * made. Otherwise the Retrofit observable runs on the io scheduler and delivers on the Android
 * main thread, where the single emitted TResult goes to OnCallBack.checkResultCode. Failures are
 * logged and shown as a toast on the stored Context; getBizToken and getBizToken2 also forward a
 * fixed message to onCallBack.onError.
 */
package cn.com.selvodex.work.dygapp.persenter;

import android.content.Context;

import cn.com.selvodex.work.dygapp.apiservice.IFaceService;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.FamilyInfoModel;
import cn.com.selvodex.work.dygapp.model.retrofit.RetrofitManager;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each request method builds its own anonymous Subscriber and does not keep the subscription, so
 * the only per-instance state is what the constructor sets.
 */
public class FacePersenter<T> {

    /**
     * Kept for the error toasts, which run in subscribers after the starting method has already
     * returned.
     */
    private Context context;

    /**
     * Retrofit client from the shared RetrofitManager; every request in this class goes through
     * it.
     */
    private IFaceService iFaceService;
    private Gson gson;
    /**
     * Cached proxy check, false until the constructor calls CommonMethod.isWifiProxy.
     */
    private boolean isWifiProxy = false;

    /**
     * The proxy state is read only once here, and every request method tests this cached flag, so
     * a proxy turned on after construction is not seen by this instance.
     */
    public FacePersenter(Context context) {
        this.context = context;
        iFaceService = RetrofitManager.getInstance(context).createReq(IFaceService.class);
        gson = new Gson();
        isWifiProxy=CommonMethod.isWifiProxy(context);
    }

    /**
     * Asks for a biz token using the given token and liveness type; a proxy or any request failure
     * reaches onCallBack.onError, and a response reaches checkResultCode as a TResult<String>.
     */
    public void getBizToken(String token, String livenessType, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        // In RxJava 1 the subscribeOn closest to the source sets the thread, so the request runs
        // on the io scheduler; observeOn then moves every subscriber callback to the main thread
        // so the OnCallBack may touch views.
        iFaceService.getBizToken(token, livenessType).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    // For a single-response call this runs after onNext and only logs, so the
                    // callback must do all its work in checkResultCode.
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    // Covers network failures and response conversion errors alike; the caller
                    // gets only the generic message, while the exception text goes to the log.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Same flow as getBizToken, but sends a name, an ID number and a Base64 image instead of a
     * token.
     */
    public void getBizToken2(String username, String idcard, String imageBase64, String livenessType, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.getBizToken2(username, idcard, imageBase64, livenessType).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Sends the biz token with the liveness data; a response is passed to checkResultCode, a
     * failure is toasted and logged.
     */
    public void verify(String bizToken, String megliveData, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.verify(bizToken, megliveData).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * The service call takes its arguments in a different order (type and idcard first, then
     * bizToken, megliveData, imageBase64), so any change to this parameter list must keep that
     * mapping.
     */
    public void verify2(String bizToken, String megliveData, String imageBase64, String type, String idcard, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.verify2(type,idcard,bizToken,megliveData,imageBase64).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Same inputs and result handling as verify, sent through IFaceService.faceVerify.
     */
    public void faceVerify(String bizToken, String megliveData, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.faceVerify(bizToken, megliveData).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Needs no request arguments; with a single subscribeOn the call still runs on io and results
     * arrive on the main thread as a TResult<String>.
     */
    public void getHeaderImg(final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.getHeaderImg().subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Like getHeaderImg, but the payload is typed as Object, so the code that receives it in
     * checkResultCode must inspect or cast it.
     */
    public void getHeaderImg2(final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.getHeaderImg2().subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<Object>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<Object> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Uploads one file as a multipart part together with type, username and idcard; file must be
     * non-null because its name is read before the request starts.
     */
    public void uploadImg(String type, String username, String idcard, File file, final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        // OkHttp reads the file contents when the body is written during the request on the io
        // thread, so the file must still exist then, not only at this call.
        RequestBody requestBody = RequestBody.create(MediaType.parse("Multipart/form-data"),  file );
        // The part goes under the form field "file" and carries the file's own name as its
        // filename.
        MultipartBody.Part  part= MultipartBody.Part.createFormData( "file" , file.getName(),  requestBody);

        iFaceService.uploadImg(type, username, idcard,part).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<String>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<String> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Fetches family records; checkResultCode receives the TResult holding a List<FamilyInfoModel>
     * as is.
     */
    public void getFamilyList(final OnCallBack onCallBack) {
        if(isWifiProxy){
            onCallBack.onError("禁止使用非法代理请求！");
            return;
        }
        iFaceService.getFamilyList().subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<List<FamilyInfoModel>>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "请求异常", false);
                        Logger.i("TT", "-->出错" + e.getMessage());
                    }

                    @Override
                    public void onNext(TResult<List<FamilyInfoModel>> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }
}
