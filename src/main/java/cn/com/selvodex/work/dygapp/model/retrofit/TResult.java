/*
 * Generic reply envelope: a string result code and message, plus a payload whose type T is fixed
 * by each service method's declared return type.
 */
package cn.com.selvodex.work.dygapp.model.retrofit;

/**
 * 服务器返回的统一格式
 */
public class TResult<T> {
    /**
     * A string, so it is compared as text.
     */
    private String resultCode; // 0:成功
    private String resultMsg;
    private T data;
    private boolean success;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
