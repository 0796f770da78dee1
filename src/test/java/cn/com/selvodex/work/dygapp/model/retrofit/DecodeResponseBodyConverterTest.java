/*
 * Checks that the converter from DecodeConverterFactory produces a TResult both when the body is
 * encrypted with AESUtil and when it is plain JSON.
 */
package cn.com.selvodex.work.dygapp.model.retrofit;

import static org.junit.Assert.assertEquals;

import cn.com.selvodex.work.dygapp.utils.AESUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeResponseBodyConverterTest {

    @SuppressWarnings("unchecked")
    private TResult<String> convert(String body) throws Exception {
        return (TResult<String>) new DecodeConverterFactory()
                .responseBodyConverter(new TypeToken<TResult<String>>() {}.getType(), new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("text/plain"), body));
    }

    @Test
    public void decryptsAnEncryptedBody() throws Exception {
        String json = "{\"resultCode\":\"0\",\"data\":\"secret\"}";
        // The JSON is encrypted with AESUtil and the same key string, so a correct decrypt must
        // give back the data field "secret".
        assertEquals("secret", convert(AESUtil.encryptAES(json, "YOUR_AES_KEY")).getData());
    }

    @Test
    public void fallsBackToThePlainBody() throws Exception {
        // A body that is not ciphertext is parsed as the JSON it already is.
        assertEquals("plain", convert("{\"resultCode\":\"0\",\"data\":\"plain\"}").getData());
    }
}
