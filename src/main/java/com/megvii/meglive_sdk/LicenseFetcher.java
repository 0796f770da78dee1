/*
 * Obtains a license and runtime configuration for a liveness session, stores the results in
 * preferences and reports the outcome to the LivenessSession singleton. There are three entry
 * points: startLiveness, postAccessRequest and grantAccess. Each one regenerates the shared key,
 * auth message builder and codec, checks the network and the native libraries, and builds a
 * request body encoded by RenlaRelDelta. startLiveness hands that body to a caller-supplied
 * GetConfigCallback, while the other two post it through NetworkConfig. Replies are decoded with
 * the key field, so a reply must be handled before another entry point replaces that key.
 * Successful replies install the license through RenlaRelCheck, read back its expiry and finish
 * with LIVENESS_FINISH; failures end in finishWithCode or notifyPreResult.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.renlarel.org.action.fmp.liveness.lib.jni.RenlaRelCheck;
import com.renlarel.org.action.fmp.liveness.lib.jni.RenlaRelDelta;
import com.megvii.meglive_sdk.listener.GetConfigCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-request state lives in public fields shared by the entry points and their anonymous
 * callbacks, and each entry point overwrites it on every call.
 */
public class LicenseFetcher {
    /**
     * Written only by getInstance, which creates the instance lazily on first use.
     */
    public static LicenseFetcher sInstance;
    /**
     * Recreated at the start of every entry point before any native call is made through it.
     */
    public AuthMessageBuilder authMessageBuilder;
    public ConfigCodec configCodec;
    /**
     * Generated fresh for each request, sent in the body as "key", and later passed to
     * RenlaRelDelta.decodeJsonStr to decode the reply's result field.
     */
    public String key;
    /**
     * host, backupHost, bizToken and extraOption are saved by grantAccess so that its failure
     * callback can call it again with the same arguments.
     */
    public String host;
    public String backupHost;
    public String bizToken;
    public String extraOption;
    // 1 for the first request, 2 once the request has been retried against the backup host
    public int attempt = 1;
    /**
     * Set from the grantAccess argument, or by parseConfigResponse from
     * encrypt_liveness_video_key; that entry is removed before the config is stored.
     */
    public String videoKey = "";
    /**
     * Set only by startLiveness, and cleared by its own timeout task when the task fires.
     */
    public Timer timeoutTimer = null;
    /**
     * Always the application context taken in the constructor, so the singleton never keeps a
     * shorter-lived context alive.
     */
    public Context context;

    /**
     * Starts a request whose transport is left to the integrator: the encoded request data goes to
     * the GetConfigCallback held by the adapter. livenessCallback must be a CallbackAdapter, or
     * the cast below throws ClassCastException.
     */
    public void startLiveness(LivenessConfig livenessConfig, LivenessCallback2 livenessCallback) {
        this.key = ConfigUtils.generateKey();
        this.authMessageBuilder = new AuthMessageBuilder();
        this.configCodec = new ConfigCodec();
        ResultCode resultCode;
        // The connectivity pre-check runs only below API level 30. From 30 onward the request goes
        // ahead without it.
        if (Build.VERSION.SDK_INT < 30 && !ConfigUtils.isNetworkAvailable(this.context)) {
            resultCode = ResultCode.NETWORK_ERROR;
        } else {
            this.authMessageBuilder.getClass();
            // Null paths are passed because this entry point takes no so_path map. A load failure
            // falls through to MOBILE_PHONE_NOT_SUPPORT.
            if (NativeLibLoader.getInstance().loadLibraries(null, null)) {
                // is_update_license is 0 while a positive expiry time is stored and 1 otherwise.
                // For example, a stored expiry of 0 sends 1, which asks the server for a fresh
                // license.
                String requestData = buildRequestData(ConfigUtils.getExpireTime(this.context) > 0L ? 0 : 1,
                        this.authMessageBuilder.buildAuthMessage(UUID.randomUUID().toString(), "FaceliveStill 3.0.0A", SdkUtils.getTmpDataPath(this.context)),
                        livenessConfig.bizToken, null, livenessConfig.resolution);
                // buildRequestData returns null only when building the JSON throws. An encoding
                // failure returns "" instead, which passes this check.
                if (requestData != null) {
                    this.timeoutTimer = new Timer();
                    TimerTask timeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            LicenseFetcher licenseFetcher = LicenseFetcher.this;
                            Timer timer = licenseFetcher.timeoutTimer;
                            if (timer != null) {
                                timer.cancel();
                                licenseFetcher.timeoutTimer = null;
                            }
                            LicenseFetcher.getInstance(licenseFetcher.context);
                            LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.NETWORK_TIME_OUT);
                        }
                    };
                    // Once 30000 ms (30 seconds) have passed, the task cancels the timer and
                    // finishes the session with NETWORK_TIME_OUT.
                    this.timeoutTimer.schedule(timeoutTask, 30000L);
                    // Anonymous subclass with no overrides, so the handler keeps the default
                    // behaviour of ConfigResponseHandler.
                    ConfigResponseHandler responseHandler = new ConfigResponseHandler() {};
                    CallbackAdapter callbackAdapter = (CallbackAdapter) livenessCallback;
                    GetConfigCallback getConfigCallback = callbackAdapter.configCallback;
                    // With no config callback registered, nothing is sent, but the timer is
                    // already scheduled and will still end the session with NETWORK_TIME_OUT.
                    if (getConfigCallback != null) {
                        getConfigCallback.onGetConfig(requestData, new ConfigCallbackWrapper(callbackAdapter, responseHandler));
                    }
                } else {
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "request_data_is_null"));
                }
                // Returning here skips the finishWithCode below, which is reached only after a
                // failed network check or a failed library load.
                return;
            }
            resultCode = ResultCode.MOBILE_PHONE_NOT_SUPPORT;
        }
        LivenessSession.SingletonHolder.INSTANCE.finishWithCode(resultCode);
    }

    /**
     * Decodes a config reply with the current key and persists each part of it. It then installs
     * the license if asked, checks the resulting expiry and finishes the session. Every exception,
     * including a failed decode, is turned into an ILLEGAL_PARAMETER pre-result by the outer
     * catch.
     */
    public final void parseConfigResponse(String response, String bizToken) {
        try {
            String result = new JSONObject(response).optString("result");
            // optString returns "" for a missing field, so an absent result and an empty one both
            // end here.
            if (result == null || "".equals(result)) {
                LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "response_result_is_null"));
                return;
            }
            // Flag 0 is Base64.DEFAULT.
            byte[] encrypted = Base64.decode(result, 0);
            ConfigCodec codec = this.configCodec;
            String decodeKey = this.key;
            codec.getClass();
            int loadState = NativeLibraryLoader.LOAD_STATE;
            byte[] decrypted = null;
            try {
                // Decode errors are swallowed, leaving decrypted null. The String constructor
                // below then throws, and the outer catch reports jsonexception_200.
                decrypted = RenlaRelDelta.decodeJsonStr(decodeKey, encrypted);
            } catch (Exception ignored) {
            }
            JSONObject config = new JSONObject(new String(decrypted));
            String license = config.optString("license");
            // A missing is_update_license defaults to 1, which forces the license to be installed.
            int updateLicense = config.optInt("is_update_license", 1);
            String bundleId = config.optString("bundle_id", "");

            SdkUtils.setPreference(this.context, "renlarel_liveness_bundle_id", bundleId);
            // The fetch time is stored under a preference key equal to the bundle id itself.
            SdkUtils.setPreference(this.context, bundleId, Long.valueOf(System.currentTimeMillis()));
            // The option code is always rewritten, with 0 when the field is absent, so a value
            // from an earlier config never lingers.
            if (config.has("option_code")) {
                ConfigUtils.saveOptionCode(this.context, config.optInt("option_code", 0));
            } else {
                ConfigUtils.saveOptionCode(this.context, 0);
            }
            // Without liveness_config, everything below is skipped and the session gets
            // missing_liveness_config. By then the bundle id and option code have already been
            // saved.
            if (config.has("liveness_config")) {
                JSONObject livenessConfig = config.getJSONObject("liveness_config");
                ConfigUtils.saveLogUnencrypt(this.context, livenessConfig.optInt("log_unencrypt", 0));
                if (livenessConfig.has("device_risk_config")) {
                    // The risk config is parsed on a background thread, so ConfigUtils.sRiskInfo
                    // may be set after finishWithCode has already run below.
                    final JSONObject riskConfigJson = livenessConfig.optJSONObject("device_risk_config");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RiskConfig riskConfig = ConfigUtils.parseRiskConfig(riskConfigJson);
                            ConfigUtils.sRiskInfo = ConfigUtils.buildRiskInfo(LicenseFetcher.this.context, riskConfig);
                        }
                    }).start();
                    // Removing the entry from the parent leaves riskConfigJson intact for the
                    // thread, and keeps the risk settings out of the stored
                    // renlarel_liveness_config.
                    livenessConfig.remove("device_risk_config");
                }
                // When white_balance is absent, the flag becomes false and its info becomes "".
                // Stale values from an earlier config are overwritten either way.
                if (livenessConfig.has("white_balance")) {
                    SdkUtils.setPreference(this.context, "white_balance", Boolean.TRUE);
                    SdkUtils.setPreference(this.context, "white_balance_info", livenessConfig.optJSONObject("white_balance").toString());
                    livenessConfig.remove("white_balance");
                } else {
                    SdkUtils.setPreference(this.context, "white_balance", Boolean.FALSE);
                    SdkUtils.setPreference(this.context, "white_balance_info", "");
                }
                String failEvents;
                // Stored as JSON array text, or as "" when the field is absent.
                if (livenessConfig.has("collect_fail_events")) {
                    failEvents = livenessConfig.optJSONArray("collect_fail_events").toString();
                } else {
                    failEvents = "";
                }
                SdkUtils.setPreference(this.context, "bad_image_event", failEvents);
                // Written only when present, so an older stored phase stays in place when the
                // field is missing.
                if (livenessConfig.has("collect_fail_phase")) {
                    SdkUtils.setPreference(this.context, "bad_image_phase", Integer.valueOf(livenessConfig.optInt("collect_fail_phase", 0)));
                }
                SdkUtils.setPreference(this.context, "auto_upload", Boolean.valueOf(livenessConfig.optBoolean("is_auto_upload_logs", false)));
                // The video key is kept in memory and removed from the object before the config is
                // stored.
                this.videoKey = livenessConfig.optString("encrypt_liveness_video_key", "");
                livenessConfig.remove("encrypt_liveness_video_key");
                // What is stored is the liveness config minus device_risk_config, white_balance
                // and the video key.
                SdkUtils.setPreference(this.context, "renlarel_liveness_config", livenessConfig.toString());

                LogConfig.project = "liveness-sdk";
                // The liveness type comes from stored session info, whereas the grantAccess
                // callbacks always report 4.
                int liveness = ConfigUtils.getSessionInfo(this.context).livenessType;
                JSONObject trackEvent;
                try {
                    trackEvent = new JSONObject();
                    trackEvent.put("type", "track");
                    trackEvent.put("project", LogConfig.project);
                    trackEvent.put("event_id", UUID.randomUUID().toString());
                    trackEvent.put("time", System.currentTimeMillis());
                    trackEvent.put("event", "success_get_license_and_config");
                    JSONObject properties = new JSONObject();
                    properties.put("liveness", liveness);
                    properties.put("biz_token", bizToken);
                    properties.put("try_times", 0);
                    // The shared counter is incremented before use, so every tracking event gets a
                    // higher index than the one before it.
                    properties.put("index", ++LogConfig.eventIndex);
                    trackEvent.put("properties", properties);
                    LogConfig.lastEvent = "success_get_license_and_config";
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    // If building the event fails, null is passed to sendTrackEvent.
                    trackEvent = null;
                }
                ConfigUtils.sendTrackEvent(trackEvent);

                // Agreement type becomes 2 when either URL is non-empty and 1 otherwise. For
                // example, an empty sdk_agreement_url with no credit_url gives two empty strings
                // and type 1.
                if (config.has("sdk_agreement_url") || config.has("credit_url")) {
                    String agreementUrl = config.optString("sdk_agreement_url", "");
                    SdkUtils.setPreference(this.context, "renlarel_liveness_agreeUrl", agreementUrl);
                    String creditUrl = config.optString("credit_url", "");
                    SdkUtils.setPreference(this.context, "renlarel_liveness_creditUrl", creditUrl);
                    if (!TextUtils.isEmpty(agreementUrl) || !TextUtils.isEmpty(creditUrl)) {
                        ConfigUtils.saveAgreementType(this.context, 2);
                    } else {
                        ConfigUtils.saveAgreementType(this.context, 1);
                    }
                } else {
                    ConfigUtils.saveAgreementType(this.context, 1);
                }
                // With is_update_license 0, no new license is installed and the expiry check below
                // reads whatever the native layer already holds.
                if (updateLicense == 1) {
                    this.authMessageBuilder.getClass();
                    NativeLibLoader.getInstance().library.getClass();
                    // A non-zero result is turned into text by licenceErrorMessage; for example,
                    // 101 yields AUTHENTICATION_FAIL{expire}.
                    int setLicence = RenlaRelCheck.nativeSetLicence(license);
                    if (setLicence != 0) {
                        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("AUTHENTICATION_FAIL{%s}", licenceErrorMessage(setLicence)));
                        return;
                    }
                }
                this.authMessageBuilder.getClass();
                NativeLibLoader.getInstance().library.getClass();
                long expireTime = RenlaRelCheck.nativeGetExpireTime("FaceliveStill 3.0.0A");
                // The native expiry is multiplied by 1000 before storing, so a native value of 5
                // is stored as 5000.
                SdkUtils.setPreference(this.context, "renlarel_liveness_expiretime", Long.valueOf(expireTime * 1000L));
                // The stored value is read back, so a native expiry of zero or less ends with
                // AUTHENTICATION_FAIL{expire}.
                if (ConfigUtils.getExpireTime(this.context) <= 0L) {
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("AUTHENTICATION_FAIL{%s}", "expire"));
                    return;
                }
                // The biz token is persisted only after the license and expiry checks have passed.
                SdkUtils.setPreference(this.context, "renlarel_liveness_bizToken", bizToken);
                LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.LIVENESS_FINISH);
                return;
            }
            LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "missing_liveness_config"));
        } catch (Throwable th) {
            th.printStackTrace();
            LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "jsonexception_200"));
        }
    }

    /**
     * Keeps only the application context and starts on the first attempt. The constructor is the
     * only place that resets attempt to 1.
     */
    public LicenseFetcher(Context context) {
        this.context = context.getApplicationContext();
        this.attempt = 1;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Only the context from
     * the first call is used, and later arguments are ignored.
     */
    public static synchronized LicenseFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LicenseFetcher(context);
        }
        return sInstance;
    }

    /**
     * Maps native licence result codes to short error names. Any unlisted code, such as 0 or 5,
     * returns "" and produces AUTHENTICATION_FAIL{}.
     */
    public final String licenceErrorMessage(int i) {
        if (i == 1) {
            return "illegal_param";
        } else if (i == 2) {
            return "illegal_handle";
        } else if (i == 3) {
            return "illegal_index";
        } else if (i == 101) {
            return "expire";
        } else if (i == 102) {
            return "bundleid_error";
        } else if (i == 103) {
            return "license_error";
        } else if (i == 104) {
            return "model_error";
        } else if (i == -1) {
            return "algo_error";
        } else if (i == 201) {
            return "opengl_context_error";
        } else {
            return "";
        }
    }

    /**
     * Returns null if the JSON cannot be built, "" if encoding throws, and otherwise the encoded
     * body. An entry point must set key and configCodec first.
     */
    public final String buildRequestData(int updateLicense, String authMessage, String bizToken, String advancedOption, String imageResolution) {
        String requestData = "";
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("biz_token", bizToken);
            jSONObject.put("auth_msg", authMessage);
            jSONObject.put("version", "MegLiveStill 3.8.1A");
            jSONObject.put("bundle_id", this.context.getPackageName());
            jSONObject.put("key", this.key);
            jSONObject.put("is_update_license", updateLicense);
            jSONObject.put("os", "android");
            jSONObject.put("sdk_version_number", "38010");
            // image_resolution is added only when non-null; startLiveness passes
            // livenessConfig.resolution here.
            if (imageResolution != null) {
                jSONObject.put("image_resolution", imageResolution);
            }
            // A device id is generated once and persisted, so later requests reuse the same did.
            String readDeviceId = SdkUtils.readDeviceId(this.context);
            if (TextUtils.isEmpty(readDeviceId)) {
                readDeviceId = UUID.randomUUID().toString();
                SdkUtils.saveDeviceId(this.context, readDeviceId);
            }
            jSONObject.put("did", readDeviceId);
            jSONObject.put("did_v2", ConfigUtils.getDeviceIdV2(this.context));
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("model", Build.MODEL);
            jSONObject2.put("version", Build.VERSION.RELEASE);
            jSONObject.put("model", jSONObject2);
            // Language and country are sent only when a non-empty value has been stored.
            String language = (String) SdkUtils.getPreference(this.context, "renlarel_liveness_language", "");
            if (!"".equals(language)) {
                jSONObject.put("language", language);
            }
            String country = (String) SdkUtils.getPreference(this.context, "renlarel_liveness_country", "");
            if (!"".equals(country)) {
                jSONObject.put("country", country);
            }
            // Null or empty advanced options are left out, and startLiveness always passes null.
            if (!TextUtils.isEmpty(advancedOption)) {
                jSONObject.put("advanced_option", advancedOption);
            }
            // getClass throws NullPointerException when configCodec has not been set, and that
            // exception is not caught by the JSONException handler.
            this.configCodec.getClass();
            int loadState = NativeLibraryLoader.LOAD_STATE;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
        try {
            // Any encoding failure is logged and leaves requestData as "".
            requestData = RenlaRelDelta.encodeJsonStr(jSONObject.toString());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return requestData;
    }

    /**
     * Turns a failed config request into a session result. On a 400, the reply's error field
     * chooses between BIZ_TOKEN_DENIED, INVALID_BUNDLE_ID and request_data_error, and an
     * unreadable 400 body is echoed back as ILLEGAL_PARAMETER. A -1001 code becomes
     * NETWORK_TIME_OUT, and any other code becomes 5000 INTERNAL_ERROR.
     */
    public final void handleRequestFailure(int code, byte[] body) {
        int errorCode = 4200;
        String message;
        if (code == 400) {
            try {
                String error = new JSONObject(new String(body)).optString("error", "");
                ResultCode resultCode;
                if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                    resultCode = ResultCode.BIZ_TOKEN_DENIED;
                } else {
                    // A bad auth_msg is reported the same way as a bad bundle_id, as
                    // INVALID_BUNDLE_ID.
                    if (!"BAD_ARGUMENTS: bundle_id".equals(error) && !"BAD_ARGUMENTS: auth_msg".equals(error)) {
                        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "request_data_error"));
                        return;
                    }
                    resultCode = ResultCode.INVALID_BUNDLE_ID;
                }
                LivenessSession.SingletonHolder.INSTANCE.finishWithCode(resultCode);
                return;
            } catch (Throwable th) {
                th.printStackTrace();
                message = String.format("ILLEGAL_PARAMETER:{%s}", new String(body));
            }
        } else {
            if (code < 0 && code == -1001) {
                LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.NETWORK_TIME_OUT);
                return;
            }
            errorCode = 5000;
            message = "INTERNAL_ERROR";
        }
        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(errorCode, message);
    }

    /**
     * Posts a compact request to host's grant_access endpoint and retries once against backupHost.
     * Unlike buildRequestData, the body has no os, model, language, country, image resolution or
     * advanced option fields.
     */
    public void grantAccess(final String bizToken, String host, String backupHost, final Map<String, String> soPaths, String extraOption, String videoKey) {
        this.videoKey = videoKey;
        this.host = host;
        this.backupHost = backupHost;
        this.bizToken = bizToken;
        this.extraOption = extraOption;
        // attempt is reset only by the constructor, so once it is 2, every later call on this
        // singleton posts to the backup host.
        if (this.attempt != 1) {
            host = backupHost;
        }
        // A new key is made on every call, including the retry, so each reply is decoded with the
        // key of the request that produced it.
        this.key = ConfigUtils.generateKey();
        this.authMessageBuilder = new AuthMessageBuilder();
        this.configCodec = new ConfigCodec();
        if (Build.VERSION.SDK_INT < 30 && !ConfigUtils.isNetworkAvailable(this.context)) {
            LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.NETWORK_ERROR);
            return;
        }
        AuthMessageBuilder authMessageBuilder = this.authMessageBuilder;
        // soPaths must be non-null, and missing entries give null paths.
        String soPath1 = soPaths.get("so_path1");
        String soPath2 = soPaths.get("so_path2");
        authMessageBuilder.getClass();
        if (!NativeLibLoader.getInstance().loadLibraries(soPath1, soPath2)) {
            // When neither so_path key is present, the result is MOBILE_PHONE_NOT_SUPPORT;
            // otherwise it is LOAD_LIB_FAILED. For example, a map holding only so_path1 that fails
            // to load gives LOAD_LIB_FAILED.
            LivenessSession.SingletonHolder.INSTANCE.finishWithCode(!soPaths.containsKey("so_path1") && !soPaths.containsKey("so_path2") ? ResultCode.MOBILE_PHONE_NOT_SUPPORT : ResultCode.LOAD_LIB_FAILED);
            return;
        }
        int isUpdateLicense;
        if (ConfigUtils.getExpireTime(this.context) > 0L) {
            isUpdateLicense = 0;
        } else {
            isUpdateLicense = 1;
        }
        String authMessage = this.authMessageBuilder.buildAuthMessage(UUID.randomUUID().toString(), "FaceliveStill 3.0.0A", SdkUtils.getTmpDataPath(this.context));
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("biz_token", bizToken);
            jSONObject.put("auth_msg", authMessage);
            jSONObject.put("version", "MegLiveStill 3.8.1A");
            jSONObject.put("bundle_id", this.context.getPackageName());
            jSONObject.put("key", this.key);
            jSONObject.put("is_update_license", isUpdateLicense);
            jSONObject.put("sdk_version_number", "38000");
            String readDeviceId = SdkUtils.readDeviceId(this.context);
            if (TextUtils.isEmpty(readDeviceId)) {
                readDeviceId = UUID.randomUUID().toString();
                SdkUtils.saveDeviceId(this.context, readDeviceId);
            }
            jSONObject.put("did", readDeviceId);
            jSONObject.put("did_v2", ConfigUtils.getDeviceIdV2(this.context));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        jSONObject.toString();
        this.configCodec.getClass();
        int loadState = NativeLibraryLoader.LOAD_STATE;
        String requestData;
        try {
            requestData = RenlaRelDelta.encodeJsonStr(jSONObject.toString());
        } catch (Throwable th) {
            th.printStackTrace();
            requestData = "";
        }
        if (TextUtils.isEmpty(requestData)) {
            LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "request_data_is_null"));
        }
        NetworkConfig instance = NetworkConfig.getInstance();
        Context context = this.context;
        // The update flag is copied to a final local so the callback can choose between an error
        // and a local-license finish.
        final int updateLicense = isUpdateLicense;
        HttpResponseCallback callback = new HttpResponseCallback() {
            @Override
            public void onFailure(int code, byte[] body) {
                LogConfig.project = "liveness-sdk";
                JSONObject trackEvent;
                try {
                    trackEvent = new JSONObject();
                    trackEvent.put("type", "track");
                    trackEvent.put("project", LogConfig.project);
                    trackEvent.put("event_id", UUID.randomUUID().toString());
                    trackEvent.put("time", System.currentTimeMillis());
                    trackEvent.put("event", "failed_get_license_and_config");
                    JSONObject properties = new JSONObject();
                    // Liveness type is fixed at 4 in both grantAccess tracking events.
                    properties.put("liveness", 4);
                    properties.put("biz_token", bizToken);
                    properties.put("try_times", 0);
                    properties.put("index", ++LogConfig.eventIndex);
                    trackEvent.put("properties", properties);
                    LogConfig.lastEvent = "failed_get_license_and_config";
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackEvent = null;
                }
                ConfigUtils.sendTrackEvent(trackEvent);
                LicenseFetcher licenseFetcher = LicenseFetcher.this;
                // 400 replies are handled before the retry check, so bad-argument errors are never
                // retried against the backup host.
                if (code == 400) {
                    try {
                        String error = new JSONObject(new String(body)).optString("error", "");
                        ResultCode resultCode;
                        if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                            resultCode = ResultCode.BIZ_TOKEN_DENIED;
                        } else {
                            if (!"BAD_ARGUMENTS: bundle_id".equals(error) && !"BAD_ARGUMENTS: auth_msg".equals(error)) {
                                LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "request_data_error"));
                                return;
                            }
                            resultCode = ResultCode.INVALID_BUNDLE_ID;
                        }
                        LivenessSession.SingletonHolder.INSTANCE.finishWithCode(resultCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "jsonexception_400"));
                    }
                    return;
                }
                // The first failure is retried once against the backup host
                if (licenseFetcher.attempt == 1) {
                    licenseFetcher.attempt = 2;
                    // The retry reuses the saved fields and the same soPaths, and reloads
                    // libraries and regenerates the key as a fresh call would.
                    licenseFetcher.grantAccess(licenseFetcher.bizToken, licenseFetcher.host, licenseFetcher.backupHost, soPaths, licenseFetcher.extraOption, licenseFetcher.videoKey);
                    return;
                }
                // On a second failure, updateLicense 1 (no usable stored expiry) reports an error.
                // With updateLicense 0, the session finishes normally; for example, a positive
                // stored expiry followed by a timeout still ends in LIVENESS_FINISH.
                if (code == -1001) {
                    if (updateLicense != 0) {
                        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(5000, "NETWORK_TIME_OUT");
                        return;
                    }
                } else if (updateLicense != 0) {
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(5000, "INTERNAL_ERROR");
                    return;
                }
                // A still valid local license lets liveness go on without the server
                LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.LIVENESS_FINISH);
            }

            @Override
            public void onSuccess(String response) {
                LogConfig.project = "liveness-sdk";
                byte[] decrypted = null;
                String license = null;
                JSONObject trackEvent;
                try {
                    trackEvent = new JSONObject();
                    trackEvent.put("type", "track");
                    trackEvent.put("project", LogConfig.project);
                    trackEvent.put("event_id", UUID.randomUUID().toString());
                    trackEvent.put("time", System.currentTimeMillis());
                    trackEvent.put("event", "success_get_license_and_config");
                    JSONObject properties = new JSONObject();
                    properties.put("liveness", 4);
                    properties.put("biz_token", bizToken);
                    properties.put("try_times", 0);
                    properties.put("index", ++LogConfig.eventIndex);
                    trackEvent.put("properties", properties);
                    LogConfig.lastEvent = "success_get_license_and_config";
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackEvent = null;
                }
                ConfigUtils.sendTrackEvent(trackEvent);
                // Defaults to 1, so the license is installed unless the decoded config says
                // otherwise.
                int updateLicenseFlag = 1;
                try {
                    String result = new JSONObject(response).optString("result");
                    // optString never returns null, so this branch runs even for an empty result.
                    if (result != null) {
                        byte[] encrypted = Base64.decode(result, 0);
                        LicenseFetcher licenseFetcher = LicenseFetcher.this;
                        ConfigCodec codec = licenseFetcher.configCodec;
                        String decodeKey = licenseFetcher.key;
                        codec.getClass();
                        int loadState = NativeLibraryLoader.LOAD_STATE;
                        try {
                            // A decode failure leaves decrypted null. Only JSONException is caught
                            // around it, so the NullPointerException from the String constructor
                            // is not handled here.
                            decrypted = RenlaRelDelta.decodeJsonStr(decodeKey, encrypted);
                        } catch (Exception ignored) {
                        }
                        JSONObject config = new JSONObject(new String(decrypted));
                        license = config.optString("license");
                        updateLicenseFlag = config.optInt("is_update_license", 1);
                        String bundleId = config.optString("bundle_id", "");
                        Context appContext = LicenseFetcher.this.context;
                        SdkUtils.setPreference(appContext, "renlarel_liveness_bundle_id", bundleId);
                        SdkUtils.setPreference(appContext, bundleId, Long.valueOf(System.currentTimeMillis()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "jsonexception_200"));
                    return;
                }
                // Unlike parseConfigResponse, this path stores none of the liveness_config
                // settings; it keeps only the bundle id, the license and the expiry.
                if (updateLicenseFlag == 1) {
                    LicenseFetcher.this.authMessageBuilder.getClass();
                    NativeLibLoader.getInstance().library.getClass();
                    int setLicence = RenlaRelCheck.nativeSetLicence(license);
                    if (setLicence != 0) {
                        LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("AUTHENTICATION_FAIL{%s}", LicenseFetcher.this.licenceErrorMessage(setLicence)));
                        return;
                    }
                }
                LicenseFetcher.this.authMessageBuilder.getClass();
                NativeLibLoader.getInstance().library.getClass();
                long expireTime = RenlaRelCheck.nativeGetExpireTime("FaceliveStill 3.0.0A");
                // The native expiry is multiplied by 1000 before storing, the same as in
                // parseConfigResponse.
                SdkUtils.setPreference(LicenseFetcher.this.context, "renlarel_liveness_expiretime", Long.valueOf(expireTime * 1000L));
                if (ConfigUtils.getExpireTime(LicenseFetcher.this.context) <= 0L) {
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("AUTHENTICATION_FAIL{%s}", "expire"));
                    return;
                }
                // Builds risk info on a background thread, and any failure there is only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Risk info here comes from the stored renlarel_risk_config preference,
                            // not from this reply.
                            String riskConfigJson = (String) SdkUtils.getPreference(LicenseFetcher.this.context, "renlarel_risk_config", "");
                            if (!TextUtils.isEmpty(riskConfigJson)) {
                                RiskConfig riskConfig = ConfigUtils.parseRiskConfig(new JSONObject(riskConfigJson));
                                ConfigUtils.sRiskInfo = ConfigUtils.buildRiskInfo(LicenseFetcher.this.context, riskConfig);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }).start();
                // Finishes without waiting for the risk thread started above.
                LivenessSession.SingletonHolder.INSTANCE.finishWithCode(ResultCode.LIVENESS_FINISH);
            }
        };
        instance.getClass();
        // The form fields are biz_token and the encoded data. The User-Agent header is always
        // generated here because this path takes no caller headers.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("biz_token", bizToken);
        hashMap.put("data", requestData);
        HashMap<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("User-Agent", new RequestHeaders(context).buildHeaders());
        // host is the backup host when attempt is not 1, because it was reassigned at the top of
        // the method.
        instance.post(context, host + "/faceid/v3/sdk/internal/grant_access", hashMap, hashMap2, callback);
    }

    /**
     * Builds a full request through buildRequestData, merges caller headers, and posts it to the
     * license path with a RequestCallback. Unlike grantAccess, it does no backup-host retry of its
     * own.
     */
    public void postAccessRequest(String bizToken, String host, Map soPaths, Map headers, String advancedOption, String imageResolution) {
        this.key = ConfigUtils.generateKey();
        this.authMessageBuilder = new AuthMessageBuilder();
        this.configCodec = new ConfigCodec();
        ResultCode resultCode;
        if (Build.VERSION.SDK_INT < 30 && !ConfigUtils.isNetworkAvailable(this.context)) {
            resultCode = ResultCode.NETWORK_ERROR;
        } else {
            AuthMessageBuilder authMessageBuilder = this.authMessageBuilder;
            String soPath1 = (String) soPaths.get("so_path1");
            String soPath2 = (String) soPaths.get("so_path2");
            authMessageBuilder.getClass();
            if (NativeLibLoader.getInstance().loadLibraries(soPath1, soPath2)) {
                long expireTime = ConfigUtils.getExpireTime(this.context);
                boolean hasUserAgent = false;
                String requestData = buildRequestData(expireTime > 0L ? 0 : 1,
                        this.authMessageBuilder.buildAuthMessage(UUID.randomUUID().toString(), "FaceliveStill 3.0.0A", SdkUtils.getTmpDataPath(this.context)),
                        bizToken, advancedOption, imageResolution);
                // requestData is null only if building the JSON failed; an empty encoded string is
                // still posted.
                if (requestData != null) {
                    NetworkConfig instance = NetworkConfig.getInstance();
                    Context context = this.context;
                    RequestCallback callback = new RequestCallback(this, bizToken);
                    instance.getClass();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("biz_token", bizToken);
                    hashMap.put("data", requestData);
                    HashMap<String, String> hashMap2 = new HashMap<>();
                    if (headers != null) {
                        // Entries with an empty name or value are dropped. The User-Agent match
                        // ignores case, so a caller-supplied "user-agent" replaces the generated
                        // one.
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            String headerName = (String) entry.getKey();
                            String headerValue = (String) entry.getValue();
                            if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerValue)) {
                                hashMap2.put(headerName, headerValue);
                                if ("User-Agent".equalsIgnoreCase(headerName)) {
                                    hasUserAgent = true;
                                }
                            }
                        }
                    }
                    if (!hasUserAgent) {
                        hashMap2.put("User-Agent", new RequestHeaders(context).buildHeaders());
                    }
                    // The license path from ConfigUtils is appended to host, which is used exactly
                    // as passed in.
                    instance.post(context, host + ConfigUtils.LICESNE_PATH, hashMap, hashMap2, callback);
                } else {
                    LivenessSession.SingletonHolder.INSTANCE.notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "request_data_is_null"));
                }
                return;
            }
            // Same rule as in grantAccess: the code depends on whether any so_path key was
            // supplied at all.
            resultCode = !soPaths.containsKey("so_path1") && !soPaths.containsKey("so_path2") ? ResultCode.MOBILE_PHONE_NOT_SUPPORT : ResultCode.LOAD_LIB_FAILED;
        }
        LivenessSession.SingletonHolder.INSTANCE.finishWithCode(resultCode);
    }
}
