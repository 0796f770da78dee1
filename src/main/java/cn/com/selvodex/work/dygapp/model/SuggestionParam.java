/*
 * Write-only feedback request body, sent by Gson as the JSON keys phone and suggestion.
 */
package cn.com.selvodex.work.dygapp.model;

/**
 * 意见反馈参数
 */
public class SuggestionParam {
    private String phone;
    private String suggestion;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }
}
