/*
 * Turns each user-related action into one call on the IUserService Retrofit proxy and runs it
 * through a shared RxJava pipeline. Parameter objects become JSON request bodies through toBody,
 * while plain values go to the service unchanged. Each call runs on the IO scheduler and reports
 * to the given OnCallBack on the main thread. A reply object goes to checkResultCode, and any
 * failure becomes onError with one fixed message.
 */
package cn.com.selvodex.work.dygapp.persenter;

import android.content.Context;

import cn.com.selvodex.work.dygapp.apiservice.IUserService;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.ModifyPwdParam;
import cn.com.selvodex.work.dygapp.model.SuggestionParam;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.RetrofitManager;
import cn.com.selvodex.work.dygapp.utils.Logger;

import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserPersenter<T> {

    private IUserService iUserService;
    private Gson gson;

    public UserPersenter(Context context) {
        // Uses the shared RetrofitManager, so every presenter sends the token header and uses the
        // same response decoding.
        iUserService = RetrofitManager.getInstance(context).createReq(IUserService.class);
        gson = new Gson();
    }

    //账号登录
    public void login(LogParam param, final OnCallBack onCallBack) {
        // All set LogParam fields become the JSON body, including the device fields filled by the
        // caller.
        request(iUserService.login(toBody(param)), onCallBack);
    }

    //手机号登录
    public void loginByPhone(LogParam param, final OnCallBack onCallBack) {
        request(iUserService.loginByPhone(toBody(param)), onCallBack);
    }

    //获取短信验证码
    public void getSmsCode(String phone, final OnCallBack onCallBack) {
        request(iUserService.getSmsCode(phone), onCallBack);
    }

    //保存登录日志
    public void saveLoginLog(LogParam param, final OnCallBack onCallBack) {
        request(iUserService.saveLoginLog(toBody(param)), onCallBack);
    }

    //修改密码
    public void modifyPwd(ModifyPwdParam param, final OnCallBack onCallBack) {
        request(iUserService.modifyPwd(toBody(param)), onCallBack);
    }

    //PC端扫码登录回调
    public void loginAuthCallBack(boolean isLogin, final OnCallBack onCallBack) {
        request(iUserService.loginAuthCallBack(isLogin), onCallBack);
    }

    //保存自定义菜单
    public void setCustMenus(List<WorkbenchModel> menus, final OnCallBack onCallBack) {
        // The whole list is serialized as one JSON array.
        request(iUserService.setCustMenus(toBody(menus)), onCallBack);
    }

    //按类型获取基础数据
    public void getBasicDataByType(String type, final OnCallBack onCallBack) {
        request(iUserService.getBasicDataByType(type), onCallBack);
    }

    //获取个人信息
    public void getUserInfo(final OnCallBack onCallBack) {
        request(iUserService.getUserInfo(), onCallBack);
    }

    //意见反馈
    public void suggestion(SuggestionParam param, final OnCallBack onCallBack) {
        request(iUserService.suggestion(toBody(param)), onCallBack);
    }

    //工作台菜单
    public void getWorkMenus(String pk_base, final OnCallBack onCallBack) {
        request(iUserService.getWorkMenus(pk_base), onCallBack);
    }

    //设备盘点
    public void stockCount(String device_code, final OnCallBack onCallBack) {
        request(iUserService.stockCount(device_code), onCallBack);
    }

    private RequestBody toBody(Object param) {
        // Accepts any object, because Gson serializes by fields. By Gson's default, null fields
        // are left out, so an unset field sends no key.
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), gson.toJson(param));
    }

    private <R> void request(Observable<R> observable, final OnCallBack onCallBack) {
        // Subscribing is what starts the request; building the Observable alone sends nothing.
        observable.subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<R>() {
                    @Override
                    public void onCompleted() {
                        // Only logs, so callbacks learn of success only through onNext.
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("TT", "-->出错" + e.getMessage());
                        // The error detail goes only to the log. The callback gets the same text
                        // whether the failure is a network error, an HTTP error or a parse error.
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(R t) {
                        Logger.i("TT", "-->onNext");
                        // The typed reply is passed on as is; judging its result code is left to
                        // the callback.
                        onCallBack.checkResultCode(t);
                    }
                });
    }
}
