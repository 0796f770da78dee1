/*
 * Tells whether the installed package's first signing certificate has the expected SHA1
 * fingerprint, treating any lookup failure as a mismatch.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 安装包签名校验：本包签名证书的 SHA1 须与正式发布证书的 SHA1 一致。
 */
public class SignCheck {
    /**
     * 正式发布证书的 SHA1（本工程中没有它的值，任何其他签名都不会与之一致）
     */
    private static final String RELEASE_CER_SHA1 = "YOUR_RELEASE_CERT_SHA1";
    private Context context;

    public SignCheck(Context context) {
        this.context = context;
    }

    public boolean check() {
        String cer = getCertificateSHA1();
        return cer != null && cer.equals(RELEASE_CER_SHA1);
    }

    private String getCertificateSHA1() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // No signatures yields null, which check reports as false.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Bytes become uppercase hex joined by colons, so 0x0A and 0xFF give 0A:FF. The
                // 20-byte digest therefore becomes a 59-character string.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, including a missing package or algorithm, returns null and so fails
            // the check.
            e.printStackTrace();
            return null;
        }
    }
}
