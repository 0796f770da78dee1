/*
 * Callback base that sorts a response into onNext or onError. A TResult passes only with result
 * code 0 or 1101, an UpdateModel passes only with a non-null app URL, and a value of any other
 * type always passes.
 */
package cn.com.selvodex.work.dygapp.apiservice;

import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

public abstract class OnCallBack<T> {

    public abstract void onNext(T t);

    public void checkResultCode(T t) {
        if (t instanceof TResult) {
            if (((TResult) t).getResultCode().equals("0") || ((TResult) t).getResultCode().equals("1101")) {
                onNext(t);
            } else if (((TResult) t).getResultCode().equals("100")) {
                onError(((TResult) t).getResultMsg());
            } else if (((TResult) t).getResultCode().equals("201")) {
                onError(((TResult) t).getResultMsg());
            } else if (((TResult) t).getResultCode().equals("6")) {
                // Codes 6 and 110 hand the code itself to onError instead of the message, so an
                // onError override can tell them apart by string; a null result code throws before
                // any branch is reached.
                onError(((TResult) t).getResultCode());
            } else if (((TResult) t).getResultCode().equals("110")) {
                onError(((TResult) t).getResultCode());
            } else {
                onError(((TResult) t).getResultMsg());
            }
        } else if (t instanceof UpdateModel) {
            if (((UpdateModel) t).getApp_url() != null) {
                onNext(t);
            } else {
                onError("版本更新获取失败");
            }
        } else {
            onNext(t);
        }
    }

    public abstract void onError(String e);
}
