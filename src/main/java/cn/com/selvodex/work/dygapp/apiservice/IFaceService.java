/*
 * Declares Retrofit endpoints for face verification under /dygapp/faceID, plus one call that lists
 * family members. Each method returns an RxJava Observable of a TResult wrapper. Form-encoded
 * methods send their arguments as POST form fields, and GET methods send them as query parameters.
 * uploadImg mixes query parameters with a single multipart file part. The verify-style calls pair
 * a biz_token field with liveness data.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import cn.com.selvodex.work.dygapp.model.FamilyInfoModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit generates the implementation of this interface. With the RxJava adapter, no request is
 * sent until the returned Observable is subscribed.
 */
public interface IFaceService {

    //上传用户人脸照片
    @Multipart
    @POST("/dygapp/faceID/uploadimg")
    Observable<TResult<String>> uploadImg(@Query("type") String type, @Query("username") String username, @Query("idcard") String idcard, @Part MultipartBody.Part file);

    //上传人脸照片并获取biz token
    @FormUrlEncoded
    @POST("/dygapp/faceID/getoken2")
    Observable<TResult<String>> getBizToken2(@Field("username") String username, @Field("idcard") String idcard, @Field("imagebase64") String imageBase64, @Field("liveness_type") String liveness_type);

    //验证用户人脸
    @FormUrlEncoded
    @POST("/dygapp/faceID/verify")
    Observable<TResult<String>> verify(@Field("biz_token") String biz_token, @Field("meglive_data") String megliveData);

    /**
     * Works like verify, but also sends the type, the ID card number and a base64 image in the
     * same form body, so the photo and the liveness data travel in one request.
     */
    @FormUrlEncoded
    @POST("/dygapp/faceID/verify2")
    Observable<TResult<String>> verify2(@Field("type") String type, @Field("idcard") String idcard, @Field("biz_token") String biz_token, @Field("meglive_data") String megliveData, @Field("imagebase64") String imagebase64);

    //获取biz token
    @GET("/dygapp/faceID/getoken")
    Observable<TResult<String>> getBizToken(@Query("token") String token, @Query("liveness_type") String liveness_type);

    //获取用户人脸照片
    @GET("/dygapp/faceID/getimage")
    Observable<TResult<String>> getHeaderImg();

    //获取用户人脸照片2
    @GET("/dygapp/faceID/getimage2")
    Observable<TResult<Object>> getHeaderImg2();

    //人脸识别
    @FormUrlEncoded
    @POST("/dygapp/faceID/faceVerify")
    Observable<TResult<String>> faceVerify(@Field("biz_token") String biz_token, @Field("meglive_data") String megliveData);

    //查询家属列表
    @GET("/dygapp/api/family/list")
    Observable<TResult<List<FamilyInfoModel>>> getFamilyList();
}
