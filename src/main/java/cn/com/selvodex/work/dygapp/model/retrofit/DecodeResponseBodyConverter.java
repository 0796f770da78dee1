/*
 * Converts an HTTP response body into T. It first tries AES decryption of the text and parses the
 * plaintext as JSON with the given Gson adapter. If decryption throws or yields empty text, it
 * parses the raw body instead.
 */
package cn.com.selvodex.work.dygapp.model.retrofit;

import android.text.TextUtils;

import cn.com.selvodex.work.dygapp.utils.AESUtil;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DecodeResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final TypeAdapter<T> adapter;

    /**
     * Package-private, so only code in this package can create the converter.
     */
    DecodeResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // The body can be read only once, so the text is kept here for the fallback below.
        String input = responseBody.string();
        String decryptContent = null;
        try {
            decryptContent = AESUtil.decryptAES(input, "YOUR_AES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
            decryptContent = null;
        }
        // Fall back to the raw body when it could not be decrypted
        if (!TextUtils.isEmpty(decryptContent)) {
            return adapter.fromJson(decryptContent);
        }else {
            if(!TextUtils.isEmpty(input)) {
                return adapter.fromJson(input);
            }
        }
        // Reached when both texts are empty, giving null rather than an exception.
        return null;
    }
}
