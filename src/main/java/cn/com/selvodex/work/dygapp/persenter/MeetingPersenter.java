/*
 * Wraps IMeetingService requests for meeting lists, reservations, a department address book and a
 * name search. Each method runs the Retrofit call on the io scheduler, delivers on the Android
 * main thread, and hands the single emitted TResult to OnCallBack.checkResultCode. Any error is
 * logged and the callback gets onError with one fixed message; unlike FacePersenter there is no
 * proxy check and no toast. reservationMeeting is the only method that builds its own request
 * body, using the Gson instance held by the object.
 */
package cn.com.selvodex.work.dygapp.persenter;

import android.content.Context;

import cn.com.selvodex.work.dygapp.apiservice.IMeetingService;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.MeetingInfo;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;
import cn.com.selvodex.work.dygapp.model.MeetingResParam;
import cn.com.selvodex.work.dygapp.model.retrofit.RetrofitManager;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.utils.Logger;

import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MeetingPersenter<T> {

    private Context context;

    private IMeetingService iMeetingService;
    /**
     * Serializes MeetingResParam for reservationMeeting; created once per instance and reused for
     * every call.
     */
    private Gson gson;

    public MeetingPersenter(Context context) {
        this.context = context;
        iMeetingService = RetrofitManager.getInstance(context).createReq(IMeetingService.class);
        gson = new Gson();
    }


    /**
     * Lists meetings for the given token; the result data is a List<MeetingInfo>.
     */
    public void getMeetingList(String token, final OnCallBack onCallBack) {

        // The subscribeOn nearest the source decides where the request runs, here the io
        // scheduler; observeOn makes every subscriber callback run on the main thread.
        iMeetingService.getMeetingList(token).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<List<MeetingInfo>>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    // HTTP, network and parsing failures all collapse to one message for the
                    // caller; only the log keeps the exception text.
                    @Override
                    public void onError(Throwable e) {
                        Logger.i("TT", "-->出错" + e.getMessage());
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(TResult<List<MeetingInfo>> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }
    /**
     * Default Gson leaves out null fields, so unset MeetingResParam properties are missing from
     * the JSON rather than sent as null.
     */
    public void reservationMeeting(MeetingResParam param, final OnCallBack onCallBack) {
        String str=gson.toJson(param);
        // Sent as a raw UTF-8 JSON body rather than as form fields.
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json;charset=utf-8"),str);
        iMeetingService.reservationMeeting(requestBody).subscribeOn(Schedulers.io()) //请求在新的线程中执行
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
     * Looks up address-book data for a department code; the payload is a single
     * MeetingPersonModel, not a list.
     */
    public void addrbook(String deptcode, final OnCallBack onCallBack) {
        iMeetingService.addrbook(deptcode).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<MeetingPersonModel>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("TT", "-->出错" + e.getMessage());
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(TResult<MeetingPersonModel> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }

    /**
     * Searches people by name and, unlike addrbook, receives a List<MeetingPersonModel>.
     */
    public void searchMeetingBook(String name, final OnCallBack onCallBack) {
        iMeetingService.searchMeetingBook(name).subscribeOn(Schedulers.io()) //请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())      //请求完成后在主线程更显UI
                .subscribe(new Subscriber<TResult<List<MeetingPersonModel>>>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("TT", "-->完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("TT", "-->出错" + e.getMessage());
                        onCallBack.onError("请求异常");
                    }

                    @Override
                    public void onNext(TResult<List<MeetingPersonModel>> t) {
                        Logger.i("TT", "-->onNext");
                        onCallBack.checkResultCode(t);
                    }
                });
    }
}
