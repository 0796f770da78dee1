/*
 * Checks how OnCallBack.checkResultCode sends a response to onNext or onError. The anonymous
 * callback writes each call into calls, so the tests can compare both the order and the payload of
 * every call against one expected list.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnCallBackTest {

    /**
     * Records calls in arrival order: "next" for each onNext, otherwise the exact string handed to
     * onError. JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnCallBack<Object> callBack = new OnCallBack<Object>() {
        @Override
        public void onNext(Object o) {
            calls.add("next");
        }

        @Override
        public void onError(String e) {
            calls.add(e);
        }
    };

    /**
     * Sends one TResult per code, in the given order, with message "msg" + code. An onError entry
     * therefore shows whether the message or the bare code was passed on: code "100" would log
     * "msg100", but a bare "100" means the code itself.
     */
    private void check(String... codes) {
        for (String code : codes) {
            TResult<String> result = new TResult<>();
            result.setResultCode(code);
            result.setResultMsg("msg" + code);
            callBack.checkResultCode(result);
        }
    }

    @Test
    public void successCodesGoToOnNext() {
        check("0", "1101");
        assertEquals(asList("next", "next"), calls);
    }

    @Test
    public void failuresPassTheMessageButExpiryPassesTheCode() {
        // Codes 100, 201 and 500 hand their message to onError, while 6 and 110 hand over the bare
        // code, as the missing "msg" prefix shows.
        check("100", "201", "500", "6", "110");
        assertEquals(asList("msg100", "msg201", "msg500", "6", "110"), calls);
    }

    @Test
    public void updateNeedsAnAppUrlAndOtherTypesPass() {
        // An UpdateModel with an app_url goes to onNext, one without it goes to onError with a
        // fixed text, and a plain String that is neither model type goes to onNext.
        callBack.checkResultCode(new Gson().fromJson("{\"app_url\":\"/app.apk\"}", UpdateModel.class));
        callBack.checkResultCode(new UpdateModel());
        callBack.checkResultCode("text");
        assertEquals(asList("next", "版本更新获取失败", "next"), calls);
    }
}
