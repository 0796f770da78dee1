/*
 * Builds one Retrofit instance, shared app-wide through a lazily created synchronized singleton,
 * and hands out service proxies from it. An OkHttp interceptor adds the current login token to
 * each request. Responses go through DecodeConverterFactory, with RxJava call adapters.
 */
package cn.com.selvodex.work.dygapp.model.retrofit;

import android.content.Context;

import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.utils.PubConst;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 网络请求管理，每个请求都在header带上登录用户的token
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    private Retrofit retrofit;

    private RetrofitManager(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // Read on every request, not at build time, so a token obtained after login is
                    // used without rebuilding the client. When the token is null, the header is
                    // left off.
                    String token = MyApplicationLike.getLoginInfo().getToken();
                    if (token != null) {
                        builder.header("token", token);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        // The base URL is read once here, so later changes to it do not reach the existing
        // singleton.
        retrofit = new Retrofit.Builder()
                .baseUrl(PubConst.getBaseUrl())
                .client(client)
                .addConverterFactory(new DecodeConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized RetrofitManager getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitManager(context);
        }
        return instance;
    }

    public <S> S createReq(Class<S> service) {
        return retrofit.create(service);
    }
}
