package cn.com.selvodex.work.dygapp.model.retrofit;

import android.content.Context;
import android.text.TextUtils;

import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.utils.AESUtil;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import com.google.gson.Gson;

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
        final SharedPreUtil sharedPreUtil = new SharedPreUtil(context.getApplicationContext());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // 登录信息与MyApplicationLike.saveLoginInfo保存的一致
                    String json = (String) sharedPreUtil.getParam("share_login_user", "");
                    if (!TextUtils.isEmpty(json)) {
                        String token = new Gson().fromJson(AESUtil.decryptAES(json, "AES_KEY_16_BYTES"), LogParam.class).getToken();
                        if (token != null) {
                            builder.header("token", token);
                        }
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(PubConst.getBaseUrl())
                .client(client)
                .addConverterFactory(new DecodeConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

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
