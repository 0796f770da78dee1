/*
 * Retrofit endpoints for account and app-level features: password and phone login, SMS codes,
 * menus and the workbench, personal info, password change, contact search, login logs, the version
 * check, feedback with file upload, device stock count and OA to-do messages. Every method returns
 * an Observable of a TResult wrapper, whose result code OnCallBack.checkResultCode can route to
 * onNext or onError. JSON calls take a RequestBody built by the caller, form calls take individual
 * fields, and GET calls take query or path values. Both login calls deliver a LogParam, the same
 * type DataBaseUtil reads user_code from.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import cn.com.selvodex.work.dygapp.model.BasicDataModel;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MyInfoModel;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getUserInfo is overloaded: the no-argument form POSTs to getpsndoc, and the other form GETs
 * psndoc/{usercode} with the code as a path segment. getContactsByName sends uagent as a request
 * header alongside its form field, and upload sends each map entry as a named multipart part.
 * getUpdateInfo emits a TResult, so OnCallBack checks it by its TResult result code, not by the
 * UpdateModel app URL branch.
 */
public interface IUserService {

    // 登录接口
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/dygapp/api/user/login")
    Observable<TResult<LogParam>> login(@Body RequestBody body);

    //手机号登录
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/dygapp/api/user/loginByPhone")
    Observable<TResult<LogParam>> loginByPhone(@Body RequestBody body);

    //请求验证码接口
    @FormUrlEncoded
    @POST("/dygapp/api/user/vercode")
    Observable<TResult<String>> getSmsCode(@Field("phone") String phone);

    //获取用户菜单
    @FormUrlEncoded
    @POST("/dygapp/api/user/appmenus")
    Observable<TResult<List<WorkbenchModel>>> appmenus(@Field("pk_base") String pk_base);

    //获取个人信息
    @POST("/dygapp/api/user/getpsndoc")
    Observable<TResult<MyInfoModel>> getUserInfo();

    //获取个人信息
    @GET("/dygapp/api/psndoc/{usercode}")
    Observable<TResult<MyInfoModel>> getUserInfo(@Path("usercode") String usercode);

    //登录回调接口
    @GET("/dygapp/api/user/loginAuthCallBack")
    Observable<TResult<String>> loginAuthCallBack(@Query("isLogin") boolean isLogin);

    //修改密码
    @POST("/dygapp/api/user/editpwd")
    Observable<TResult<String>> modifyPwd(@Body RequestBody body);

    //工作台接口
    @FormUrlEncoded
    @POST("/dygapp/api/user/getWorkMenus")
    Observable<TResult<List<WorkbenchModel>>> getWorkMenus(@Field("pk_base") String pkBase);

    //获取自订义菜单
    @GET("/dygapp/api/user/getCustMenu")
    Observable<TResult<List<WorkbenchModel>>> getCustMenus(@Query("pk_base") String pkBase);

    //保存自订义菜单
    @POST("/dygapp/api/user/setCustMenu")
    Observable<TResult<String>> setCustMenus(@Body RequestBody body);

    //按类型获取基础菜单数据
    @GET("/dygapp/api/user/getMenuBase")
    Observable<TResult<List<BasicDataModel>>> getBasicDataByType(@Query("type") String type);

    //查询通讯录
    @FormUrlEncoded
    @POST("/dygapp/api/bx/search2")
    Observable<TResult<List<MyInfoModel>>> getContactsByName(@Header("uagent") String uagent, @Field("name") String name);

    //保存用户登录日志
    @POST("/dygapp/api/user/saveLoginLog")
    Observable<TResult<String>> saveLoginLog(@Body RequestBody body);

    //版本更新查询
    @GET("/dygapp/version")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<TResult<UpdateModel>> getUpdateInfo();

    //意见反馈
    @POST("/dygapp/api/user/suggestion")
    Observable<TResult<String>> suggestion(@Body RequestBody body);

    //文件上传
    @Multipart
    @POST("/dygapp/upload/suggestion")
    Observable<TResult<String>> upload(@PartMap Map<String, RequestBody> map);

    //盘点接口
    @FormUrlEncoded
    @POST("/dygapp/api/device/pd")
    Observable<TResult<String>> stockCount(@Field("device_code") String device_code);

    //OA待办消息
    @FormUrlEncoded
    @POST("/dygapp/api/oa/dbmessage")
    Observable<TResult<String>> dbmessage(@Field("oauname")String oauname);

    //获取OA用户名
    @POST("/dygapp/api/oa/oausername")
    Observable<TResult<List<String>>>oausername();
}
