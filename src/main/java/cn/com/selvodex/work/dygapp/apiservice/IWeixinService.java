/*
 * A single Retrofit endpoint that posts a JSON body built by the caller to save a WeChat invoice
 * to the portal, returning a TResult string.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface IWeixinService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/dygapp/api/weixin/saveWxInvoiceToPortal")
    Observable<TResult<String>> saveWxInvoiceToPortal(@Body RequestBody body);
}
