/*
 * Retrofit endpoints for meetings under /dygapp/api/hwmeeting: listing meetings, searching and
 * browsing the address book, and booking a meeting, each result wrapped in a TResult inside an
 * Observable.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import cn.com.selvodex.work.dygapp.model.MeetingInfo;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * reservationMeeting posts a RequestBody built by the caller, so the caller sets its media type
 * and content. addrbook returns a single MeetingPersonModel for a department code, not a list.
 */
public interface IMeetingService {

    //获取华为会议列表
    @GET("/dygapp/api/hwmeeting/list")
    Observable<TResult<List<MeetingInfo>>> getMeetingList(@Query("token") String token);

    //搜索通讯录
    @GET("/dygapp/api/hwmeeting/searchaddrbook")
    Observable<TResult<List<MeetingPersonModel>>> searchMeetingBook(@Query("searchName") String name);

    //预约会议
    @POST("/dygapp/api/hwmeeting/order")
    Observable<TResult<String>> reservationMeeting(@Body RequestBody requestBody);

    //获取华为通讯录
    @GET("/dygapp/api/hwmeeting/addrbook")
    Observable<TResult<MeetingPersonModel>> addrbook(@Query("deptcode") String deptcode);
}
