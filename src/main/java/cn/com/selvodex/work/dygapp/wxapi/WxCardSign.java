/*
 * Builds a signature by collecting values, sorting them, concatenating them and hashing the result
 * with SHA-1 into 40 lowercase hex characters.
 */
package cn.com.selvodex.work.dygapp.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 微信卡券签名：把所有参数值按字典序排序后拼接，取 SHA1 的十六进制小写串。
 */
public class WxCardSign {
    private List<String> paramToSign = new ArrayList<>();

    public void AddData(String value) {
        paramToSign.add(value);
    }

    public String GetSignature() {
        // Sorts the stored list itself in String order, so the values b, a, c hash as abc.
        // Repeated calls give the same result.
        Collections.sort(paramToSign);
        StringBuilder sb = new StringBuilder();
        for (String value : paramToSign) {
            sb.append(value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // An empty string signals a hash or encoding failure.
            return "";
        }
    }
}
