/*
 * Plugs one response converter into Retrofit for every declared return type. Request bodies are
 * not handled here, because only responseBodyConverter is overridden.
 */
package cn.com.selvodex.work.dygapp.model.retrofit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 响应先解密再用Gson解析
 */
public class DecodeConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Gets the Gson adapter for the exact declared type, generics included, so a type such as
        // TResult<List<X>> parses into typed data.
        return new DecodeResponseBodyConverter<>(gson.getAdapter(TypeToken.get(type)));
    }
}
