/*
 * A process-wide singleton that runs one liveness session from setup to result. startWithOptions
 * or applyConfig copy caller options into fields and preferences. startLiveness then checks its
 * inputs, loads the model, checks the device and logs tracking events. After that it either
 * fetches license and config from a host or decodes a supplied configData blob before calling the
 * fetcher. Setup outcomes flow through notifyPreResult and detection outcomes through onResult and
 * finishDetect, and each outcome is logged and then uploaded or saved to a file. The static
 * initializing and detecting flags, guarded by the class lock, reject overlapping starts with
 * REQUEST_FREQUENTLY, and finishDetect clears both flags and the per-session strings.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.renlarel.org.action.fmp.liveness.lib.jni.RenlaRelDelta;
import com.renlarel.org.face_sdk.detect.action.ActionLivenessActivity;
import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;
import com.renlarel.org.face_sdk.detect.fmp.FmpLivenessActivity;
import com.renlarel.org.face_sdk.detect.guide.GrantActivity;
import com.megvii.meglive_sdk.listener.MegliveLocalFileInfo;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessSession {
    /**
     * Cleared after its first delivery in finishDetect, so it fires at most once per session
     * outside the 4300 path.
     */
    public DetectFinishListener detectCallback;
    /**
     * Must be a CallbackAdapter at runtime, because onResult and finishDetect cast it.
     */
    public EventMarker livenessCallback;
    public Context appContext;
    public String bizToken;
    public String language;
    public String country;
    public int verticalCheckType = 0;
    /**
     * Keyed "so_path1" and "so_path2". Entries are added but never removed here, so a path set for
     * one session stays in the singleton for later sessions.
     */
    public Map<String, String> soPaths = new HashMap<>();
    public String advancedOption = "";
    public String logoFileName = "";
    public String host1 = "";
    public String host2 = "";
    public String urlSource = "";
    public String resolution = "";
    /**
     * The value 1 selects local configData mode, and startLiveness sets it back to 0 once it has
     * used it, so each local-mode start must set it again.
     */
    public int configMode = 0;
    public String configData = "";
    /**
     * Cast to CallbackAdapter when used, and set to null after the final setup result so the pre
     * listener is not called again.
     */
    public PreCallbackHolder preCallbackHolder;
    public ImageCallbackHolder imageCallbackHolder = null;
    public StatusHolder statusHolder = null;
    public LivenessConfig livenessConfig = null;
    /**
     * True when ConfigUtils.normalizeResolution returned a non-null value for the last resolution
     * given.
     */
    public boolean resolutionValid = false;
    public Map<String, String> urlHeaders;

    public boolean sessionActive = false;
    public boolean sdkReady = false;

    /**
     * Set under the class lock when startLiveness begins setup. It is cleared by any setup result
     * other than 1000 and by finishDetect.
     */
    public static volatile boolean initializing = false;
    /**
     * Set by acquireLock while a detection runs and cleared by finishDetect and by the start of
     * startLiveness.
     */
    public static volatile boolean detecting = false;

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * makes that creation thread-safe without explicit locking.
     */
    public static final class SingletonHolder {
        public static final LivenessSession INSTANCE = new LivenessSession();
    }

    public static LivenessSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Sends an enum result down the setup path, so logging and the pre listener behave exactly as
     * they do for a numeric code.
     */
    public void finishWithCode(ResultCode result) {
        notifyPreResult(result.code, result.message);
    }

    /**
     * Builds one track event, "pass_init" for 1000 or "failed_init:<msg>" otherwise, with liveness
     * 4, and adds it to the cached events. It then uploads the whole cache, saves it to a file, or
     * does neither. For example, code 4200 with upload enabled is saved, not uploaded, and code
     * 1000 with upload disabled is neither saved nor uploaded.
     */
    public final void reportInitResult(int errorCode, String errorMsg) {
        JSONObject event;
        LogConfig.project = "liveness-sdk";
        if (errorCode == 1000) {
            String token = bizToken;
            try {
                event = new JSONObject();
                event.put("type", "track");
                event.put("project", LogConfig.project);
                event.put("event_id", UUID.randomUUID().toString());
                event.put("time", System.currentTimeMillis());
                event.put("event", "pass_init");
                JSONObject props = new JSONObject();
                props.put("liveness", 4);
                props.put("biz_token", token);
                props.put("try_times", 0);
                // Pre-increment keeps the index continuing the sequence that startLiveness
                // restarts at 0 for each session.
                props.put("index", ++LogConfig.eventIndex);
                event.put("properties", props);
                LogConfig.lastEvent = "pass_init";
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON failure, trackEvent receives a null event.
                event = null;
            }
        } else {
            String eventName = "failed_init:" + errorMsg;
            String token = bizToken;
            try {
                event = new JSONObject();
                event.put("type", "track");
                event.put("project", LogConfig.project);
                event.put("event_id", UUID.randomUUID().toString());
                event.put("time", System.currentTimeMillis());
                event.put("event", eventName);
                JSONObject props = new JSONObject();
                props.put("liveness", 4);
                props.put("biz_token", token);
                props.put("try_times", 0);
                props.put("index", ++LogConfig.eventIndex);
                event.put("properties", props);
                LogConfig.lastEvent = eventName;
            } catch (JSONException e) {
                e.printStackTrace();
                event = null;
            }
        }
        ConfigUtils.trackEvent(event);

        // Read after trackEvent, so the snapshot includes the event just added.
        String events = ConfigUtils.getCachedEvents();

        // Upload enabled with any code but 4200 means upload and return. Upload disabled with 1000
        // means return without saving. Every other combination falls through to saving the file.
        if (ConfigUtils.isUploadEnabled(appContext)) {
            if (errorCode != 4200) {
                uploadLog(events);
                return;
            }
        } else if (errorCode == 1000) {
            return;
        }
        SdkUtils.saveLogFile(appContext, events);
    }

    /**
     * Parses the cached events into a JSON array, which is empty when nothing is cached. For any
     * code other than 1000 it appends a "failed_detect:<msg>" event, unless the last event already
     * was one. It then uploads or saves the result. If parsing throws, the raw cached string is
     * sent unchanged.
     */
    public final void reportStatus(int resultCode, String errorMsg) {
        JSONArray eventsArray;
        String events = ConfigUtils.getCachedEvents();
        try {
            if (!TextUtils.isEmpty(events)) {
                eventsArray = new JSONArray(events);
            } else {
                eventsArray = new JSONArray();
            }

            // SDK type 1 logs under "liveness-sdk"; every other type logs under "RenlaRelZFAC".
            String project = ConfigUtils.getSdkType(appContext) == 1 ? "liveness-sdk" : "RenlaRelZFAC";

            // The lastEvent check stops two failed_detect events in a row, for example the
            // "repeat_process" one from finishDetect's 4300 path followed by a later failure.
            if (resultCode != 1000 &&
                    !LogConfig.lastEvent.contains("failed_detect")) {
                String msg = errorMsg;
                // The FACE_INIT_FAIL message is logged as "failed_detect:start_failure".
                if ("FACE_INIT_FAIL".equals(errorMsg)) {
                    msg = "start_failure";
                }

                JSONObject event;
                LogConfig.project = project;
                String eventName = "failed_detect:" + msg;
                String token = bizToken;
                // The liveness type comes from a stored preference and defaults to 1 when unset,
                // unlike the fixed 4 used for setup events.
                int livenessType = (int) SdkUtils.getPreference(appContext, "renlarel_liveness_type", 1);
                try {
                    event = new JSONObject();
                    event.put("type", "track");
                    event.put("project", LogConfig.project);
                    event.put("event_id", UUID.randomUUID().toString());
                    event.put("time", System.currentTimeMillis());
                    event.put("event", eventName);
                    JSONObject props = new JSONObject();
                    props.put("liveness", livenessType);
                    props.put("biz_token", token);
                    props.put("try_times", 0);
                    props.put("index", ++LogConfig.eventIndex);
                    event.put("properties", props);
                    LogConfig.lastEvent = eventName;
                } catch (JSONException e) {
                    e.printStackTrace();
                    event = null;
                }
                eventsArray.put(event);
            }
            // Reached only when the array was built, so a parse failure leaves events as the
            // original cached string.
            events = eventsArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ConfigUtils.isUploadEnabled(appContext)) {
            uploadLog(events);
        } else {
            SdkUtils.saveLogFile(appContext, events);
        }
    }

    /**
     * Passes the events, an empty device-info object and an empty API version through
     * RenlaRelDelta.getSdkLogWithoutVideo. It wraps the result as a multipart part named
     * facelive_data and queues a POST to host + "/faceid/v3/sdk/upload_logs" with a User-Agent
     * header. The host is the one startLiveness stored, with a built-in fallback when none was
     * stored.
     */
    public final void uploadLog(String events) {
        JSONObject deviceInfoObj = new JSONObject();
        String deviceInfo = deviceInfoObj.toString();
        String apiVersion = "";
        int version = LibVersion.version;
        String logData = RenlaRelDelta.getSdkLogWithoutVideo(events, deviceInfo, apiVersion);

        String host = (String) SdkUtils.getPreference(appContext, "renlarel_liveness_host", (Object) "");
        if (TextUtils.isEmpty(host)) {
            host = "https://api.liveness.example";
        }

        // makes sure the network singleton exists before the upload is queued
        NetworkConfig.getInstance();
        Context context = appContext;
        byte[] logBytes = logData.getBytes();
        MultipartBody body = new MultipartBody();
        // Written between the part headers and the payload to end the header block.
        byte[] separator = body.separator;
        try {
            // The part is written as boundary line, Content-Type header, Content-Disposition,
            // separator, payload and a trailing CRLF. An IOException only prints its trace, and
            // the request is still queued.
            body.stream.write(("--" + body.boundary + "\r\n").getBytes());
            body.stream.write(new StringBuilder().append("Content-Type: ").append("application/octet-stream").append("\r\n")
                    .toString().getBytes());
            body.stream.write(body.contentDisposition("facelive_data", "facelive_data"));
            body.stream.write(separator);
            body.stream.write(logBytes);
            body.stream.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap headers = new HashMap<>();
        headers.put("User-Agent", new RequestHeaders(context).getUserAgent());
        String url = host + "/faceid/v3/sdk/upload_logs";
        NetRequest request = new LogUploadRequest(url, new LogUploadListener(null), new LogUploadErrorListener(null), headers);
        request.body = body;
        UploadQueue queue;
        // Lazy creation under the UploadQueue class lock makes concurrent uploads share one queue.
        synchronized (UploadQueue.class) {
            if (UploadQueue.instance == null) {
                UploadQueue.instance = new UploadQueue(context);
            }
            queue = UploadQueue.instance;
        }
        queue.add(request);
    }

    /**
     * Code 4300 tells only detectCallback, with no data, logs "repeat_process" and returns.
     * Callbacks, flags and session fields are left untouched, so the running session continues.
     * Any other code delivers the result to both listeners, logs it and then resets all
     * per-session state.
     */
    public void finishDetect(int resultCode, String errorMsg, String data) {
        if (resultCode == 4300) {
            if (detectCallback != null) {
                detectCallback.onDetectFinish(bizToken, resultCode, errorMsg, null);
            }
            reportStatus(resultCode, "repeat_process");
            return;
        }

        if (detectCallback != null) {
            // An empty data string is handed to listeners as null.
            if ("".equals(data)) {
                data = null;
            }
            detectCallback.onDetectFinish(bizToken, resultCode, errorMsg, data);
            detectCallback = null;
        }
        if (livenessCallback != null) {
            String token = bizToken;
            String safeData = "".equals(data) ? null : data;
            CallbackAdapter adapter = (CallbackAdapter) livenessCallback;
            if (adapter.detectListener != null) {
                // The file info passed to the liveness listener has every path and size set to
                // null.
                MegliveLocalFileInfo info = new MegliveLocalFileInfo();
                info.setFilePath(null);
                info.setVideoFilePath(null);
                info.setImageFilePath(null);
                info.setImageHDFilePath(null);
                info.setImageHDSize(null);
                adapter.detectListener.onDetectFinish(token, resultCode, errorMsg, safeData, info);
            }
            livenessCallback = null;
        }

        // Must run before bizToken is cleared, because the failed_detect event it builds records
        // the token.
        reportStatus(resultCode, errorMsg);
        // Clearing both flags lets the next startLiveness or acquireLock proceed.
        detecting = false;
        initializing = false;
        this.language = "";
        this.country = "";
        advancedOption = "";
        logoFileName = "";
        bizToken = "";
        ConfigUtils.reset();
        ConfigUtils.cachedToken = "";
        // The persisted token is cleared too, so a later local-mode setup writes a fresh one.
        SdkUtils.setPreference(this.appContext, "renlarel_liveness_bizToken", "");
    }

    /**
     * Only LIVENESS_FINISH delivers the full LivenessResult through notifyResult and then clears
     * livenessCallback, so the following finishDetect skips that listener. For every other code
     * the listeners hear only through finishDetect.
     */
    public void onResult(ResultCode resultCode, String data, LivenessResult result) {
        if (livenessCallback != null && resultCode == ResultCode.LIVENESS_FINISH) {
            String token = bizToken;
            int code = resultCode.code;
            String msg = resultCode.message;
            String safeData = "".equals(data) ? null : data;
            ((CallbackAdapter) livenessCallback).notifyResult(token, code, msg, safeData, result);
            livenessCallback = null;
        }
        finishDetect(resultCode.code, resultCode.message, data);
    }

    /**
     * Code 4300 calls the pre listener first and then logs, keeping the holder and the
     * initializing flag so the setup already under way can still report. Any other code logs
     * first, then notifies the listener and drops the holder.
     */
    public void notifyPreResult(int resultCode, String errorMsg) {
        String token;

        if (resultCode == 4300) {
            if (preCallbackHolder != null) {
                token = bizToken;
                PreCallback preListener = ((CallbackAdapter) preCallbackHolder).preListener;
                if (preListener != null) {
                    preListener.onPreFinish(token, resultCode, errorMsg);
                }
            }
            reportInitResult(resultCode, errorMsg);
            return;
        }

        reportInitResult(resultCode, errorMsg);

        if (preCallbackHolder != null) {
            token = bizToken;
            PreCallback preListener = ((CallbackAdapter) preCallbackHolder).preListener;
            if (preListener != null) {
                preListener.onPreFinish(token, resultCode, errorMsg);
            }
            preCallbackHolder = null;
        }
        // A 1000 result keeps initializing set because the session carries on into detection. Any
        // failure releases it so a new start is accepted.
        if (resultCode != 1000) {
            initializing = false;
        }
    }

    /**
     * Returns true when a detection is already running, after reporting REQUEST_FREQUENTLY through
     * onResult. That call reaches finishDetect, which itself clears detecting, initializing and
     * the session fields. When no detection is running, it claims the flag and returns false.
     */
    public boolean acquireLock() {
        boolean isDetecting;
        synchronized (LivenessSession.class) {
            if (detecting) {
                isDetecting = true;
                onResult(ResultCode.REQUEST_FREQUENTLY, null, null);
            } else {
                detecting = true;
                isDetecting = false;
            }
        }
        return isDetecting;
    }

    /**
     * host1, host2 and configData are always overwritten, even with empty values. The other string
     * options replace stored values only when non-empty, and the dialog, volume and silent-mode
     * settings always go to preferences.
     */
    public final void applyConfig(Context ctx, LivenessConfig config) {
        host1 = config.host1;
        host2 = config.host2;
        configData = config.configData;

        if (!TextUtils.isEmpty(config.advancedOption)) {
            advancedOption = config.advancedOption;
            SdkUtils.setPreference(ctx, "advanced_option", advancedOption);
        }
        if (!TextUtils.isEmpty(config.logoFileName)) {
            logoFileName = config.logoFileName;
        }

        SdkUtils.setPreference(ctx, "dialog_style", config.dialogStyle);
        SdkUtils.setPreference(ctx, "auto_adjust_volume", config.autoAdjustVolume);
        SdkUtils.setPreference(ctx, "suggest_volume", config.suggestVolume);
        ConfigUtils.setSilentMode(ctx, config.silentMode);

        if (!TextUtils.isEmpty(config.urlPath)) {
            ConfigUtils.urlPath = config.urlPath;
        }
        if (!TextUtils.isEmpty(config.soPath1)) {
            soPaths.put("so_path1", config.soPath1);
        }
        if (!TextUtils.isEmpty(config.soPath2)) {
            soPaths.put("so_path2", config.soPath2);
        }
        if (config.urlHeaders != null && config.urlHeaders.size() > 0) {
            urlHeaders = config.urlHeaders;
        }
        if (!TextUtils.isEmpty(config.urlSource)) {
            urlSource = config.urlSource;
        }
        if (!TextUtils.isEmpty(config.resolution)) {
            resolution = config.resolution;
            // normalizeResolution may return null. resolutionValid records that, and the
            // normalized value is written back into config.
            resolution = ConfigUtils.normalizeResolution(resolution);
            resolutionValid = resolution != null;
            config.resolution = resolution;
        }
        // The timeout is given in seconds and stored in milliseconds, so 2 becomes 2000.
        NetworkConfig.timeoutMillis = config.timeoutSeconds * 1000;
    }

    /**
     * Runs setup in this order: onPreStart, the context and token checks, the initializing lock,
     * state reset, the start_init event, model load, device checks, host checks per mode, an init
     * event with headers, InitTask on a new thread, then the license and config fetch. Each
     * failure returns through notifyPreResult or finishWithCode. Any unexpected Throwable becomes
     * a 4400 result carrying the stack trace.
     */
    public void startLiveness(Context context, String token, String lang, String host, String modelPath, PreCallbackHolder callbackHolder) {
        preCallbackHolder = callbackHolder;

        try {
            if (callbackHolder != null) {
                CallbackAdapter adapter = (CallbackAdapter) callbackHolder;
                if (adapter.preListener != null) {
                    adapter.preListener.onPreStart();
                }
            }
        } catch (Throwable e) {
            // A listener that throws in onPreStart ends setup before anything else is touched.
            notifyPreResult(4400, SdkUtils.stackTraceToString(e));
            return;
        }

        try {
            if (context == null) {
                notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "context"));
                return;
            }
            // Keeping the application context rather than the given one stops the long-lived
            // singleton from holding an Activity.
            appContext = context.getApplicationContext();

            if (token == null || "".equals(token)) {
                notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "token"));
                return;
            }

            // The check and the set are done together under the class lock, so a second start
            // during setup gets REQUEST_FREQUENTLY instead of running in parallel.
            synchronized (LivenessSession.class) {
                if (initializing) {
                    finishWithCode(ResultCode.REQUEST_FREQUENTLY);
                    return;
                }
                initializing = true;
            }
            detecting = false;
            bizToken = token;
            language = lang;

            // 清理之前的缓存
            ConfigUtils.reset();
            ConfigUtils.cachedToken = "";

            ConfigUtils.init(appContext);
            LogConfig.project = "liveness-sdk";
            LogConfig logConfig = LogConfig.Holder.INSTANCE;
            // The event counter restarts for each session, so events are numbered from 1 after
            // this.
            LogConfig.eventIndex = 0;
            LogConfig.project = "liveness-sdk";
            ConfigUtils.trackEvent(logConfig.buildEvent("start_init", token, 4));

            boolean success;
            if (!TextUtils.isEmpty(modelPath)) {
                // A caller-supplied model path takes priority. Otherwise the model bytes are read
                // from the raw resource "facelivemodel" in ResourceHelper.packageName.
                success = ConfigUtils.loadModel(appContext, modelPath, null);
                if (!success) {
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "modelPath"));
                    return;
                }
            } else {
                byte[] fileBuffer = SdkUtils.readRawResource(appContext, ResourceHelper.getInstance(context).context.getResources().getIdentifier("facelivemodel", "raw", ResourceHelper.packageName));
                success = ConfigUtils.loadModel(appContext, null, fileBuffer);
                if (!success) {
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "facelivemodel"));
                    return;
                }
            }

            // Both the device check and the environment check report MOBILE_PHONE_NOT_SUPPORT, so
            // the result does not say which one failed.
            success = ConfigUtils.isSupportedDevice(appContext);
            if (!success) {
                finishWithCode(ResultCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            success = ConfigUtils.checkEnvironment();
            if (!success) {
                finishWithCode(ResultCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }

            if (language != null) {
                SdkUtils.setPreference(appContext, "renlarel_liveness_language", language);
            }

            // Local mode needs host1, host2 and configData, and every other mode needs host. The
            // host is stored afterwards even when local mode left it empty.
            if (configMode == 1) {
                if (TextUtils.isEmpty(host1)) {
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "host1"));
                    return;
                }
                if (TextUtils.isEmpty(host2)) {
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "host2"));
                    return;
                }
                if (TextUtils.isEmpty(configData)) {
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "configData"));
                    return;
                }
            } else if (TextUtils.isEmpty(host)) {
                notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "host"));
                return;
            }

            SdkUtils.setPreference(appContext, "renlarel_liveness_host", host);

            Map<String, Object> headers = new RequestHeaders(appContext).build(token);
            LogConfig.project = "liveness-sdk";
            // Puts the next index into the headers and advances the counter to match, the same
            // numbering the ++ sites use.
            headers.put("index", LogConfig.eventIndex + 1);
            LogConfig.eventIndex = LogConfig.eventIndex + 1;
            LogConfig.project = "liveness-sdk";
            ConfigUtils.trackEvent(logConfig.buildWithParams(headers));

            // InitTask runs on its own thread alongside the fetch started below, with no ordering
            // between them.
            new Thread(new InitTask(this)).start();

            String videoKey = "";

            // Remote mode passes the URL headers and resolution to fetch. Local mode instead
            // passes host1, host2 and the video key taken from the decoded config.
            if (configMode != 1) {
                LogConfig.project = "liveness-sdk";
                ConfigUtils.trackEvent(logConfig.buildEvent("start_get_license_and_config", token, 4));
                LicenseFetcher.getInstance(appContext).fetch(token, host, soPaths, urlHeaders, advancedOption, resolution);
            } else {
                // Local config mode: decode the supplied configData instead of fetching it
                configMode = 0;
                try {
                    // configData is Base64-decoded and then decoded by RenlaRelDelta.decodeJsonStr
                    // with a key from buildKey(bizToken). The bytes are read as a string in the
                    // platform default charset and parsed as JSON.
                    byte[] decoded = Base64.decode(configData, Base64.DEFAULT);
                    String key = buildKey(bizToken);
                    byte[] decryptedBytes = null;
                    int version = LibVersion.version;
                    try {
                        decryptedBytes = RenlaRelDelta.decodeJsonStr(key, decoded);
                    } catch (Exception e) {
                        // ignored
                    }
                    // If decodeJsonStr threw, decryptedBytes is still null and this constructor
                    // throws, which the catch below reports as a configData error.
                    String decryptedStr = new String(decryptedBytes);
                    JSONObject deltaConfig = new JSONObject(decryptedStr);

                    int optionCode = 0;
                    // A missing option_code is stored as 0.
                    if (deltaConfig.has("option_code")) {
                        optionCode = deltaConfig.optInt("option_code", 0);
                        ConfigUtils.setOptionCode(appContext, optionCode);
                    } else {
                        ConfigUtils.setOptionCode(appContext, 0);
                    }

                    if (!deltaConfig.has("liveness_config")) {
                        notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "missing_liveness_config"));
                        return;
                    }

                    JSONObject livenessConfigJson = deltaConfig.getJSONObject("liveness_config");

                    // Extract device_risk_config
                    if (livenessConfigJson.has("device_risk_config")) {
                        // The device risk config is stored under its own preference and removed,
                        // so it is not repeated in the saved liveness config.
                        JSONObject deviceRiskConfig = livenessConfigJson.optJSONObject("device_risk_config");
                        SdkUtils.setPreference(appContext, "renlarel_risk_config", deviceRiskConfig.toString());
                        livenessConfigJson.remove("device_risk_config");
                    }

                    // The same variable is reused for log_unencrypt, which also defaults to 0.
                    optionCode = livenessConfigJson.optInt("log_unencrypt", 0);
                    ConfigUtils.setLogUnencrypt(appContext, optionCode);

                    // The video key is taken out before the liveness config is saved, so the
                    // stored config does not contain it. It travels only through fetchWithHosts.
                    videoKey = livenessConfigJson.optString("encrypt_liveness_video_key", "");
                    livenessConfigJson.remove("encrypt_liveness_video_key");
                    SdkUtils.setPreference(appContext, "renlarel_liveness_config", livenessConfigJson.toString());

                    // An sdk_agreement_url selects flow type 2 and then requires sls_config.
                    // Without it, flow type 1 is used and sls_config is ignored.
                    if (deltaConfig.has("sdk_agreement_url")) {
                        String agreementUrl = deltaConfig.optString("sdk_agreement_url", "");
                        SdkUtils.setPreference(appContext, "renlarel_liveness_agreeUrl", agreementUrl);
                        ConfigUtils.setFlowType(appContext, 2);

                        if (!deltaConfig.has("sls_config")) {
                            notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "missing_sls_config"));
                            return;
                        }

                        JSONObject slsConfig = deltaConfig.getJSONObject("sls_config");
                        SdkUtils.setPreference(appContext, "renlarel_sls_config", slsConfig.toString());
                    } else {
                        ConfigUtils.setFlowType(appContext, 1);
                    }

                    // The token is persisted only after every required section was parsed and
                    // stored.
                    SdkUtils.setPreference(appContext, "renlarel_liveness_bizToken", bizToken);
                } catch (Throwable th) {
                    // Any failure in decoding, key building or parsing is reported as an
                    // ILLEGAL_PARAMETER configData error.
                    notifyPreResult(4200, String.format("ILLEGAL_PARAMETER:{%s}", "configData"));
                    th.printStackTrace();
                }

                LogConfig.project = "liveness-sdk";
                // Builds by hand the same start_get_license_and_config event that remote mode
                // builds through LogConfig.buildEvent.
                JSONObject event = null;
                try {
                    event = new JSONObject();
                    event.put("type", "track");
                    event.put("project", LogConfig.project);
                    event.put("event_id", UUID.randomUUID().toString());
                    event.put("time", System.currentTimeMillis());
                    event.put("event", "start_get_license_and_config");
                    JSONObject props = new JSONObject();
                    props.put("liveness", 4);
                    props.put("biz_token", token);
                    props.put("try_times", 0);
                    props.put("index", ++LogConfig.eventIndex);
                    event.put("properties", props);
                    LogConfig.lastEvent = "start_get_license_and_config";
                } catch (JSONException e) {
                    e.printStackTrace();
                    event = null;
                }
                ConfigUtils.trackEvent(event);

                LicenseFetcher.getInstance(appContext).fetchWithHosts(token, host1, host2, soPaths, advancedOption, videoKey);

            }
        } catch (Throwable ex) {
            notifyPreResult(4400, SdkUtils.stackTraceToString(ex));
        }
    }

    /**
     * Maps each of the token's first 32 characters c to the table entry at (c ^ 1) % 62. For
     * example, 'a' (97) becomes 96, and 96 % 62 = 34 selects 'y'. A token shorter than 32
     * characters throws StringIndexOutOfBoundsException, which startLiveness reports as a
     * configData error.
     */
    public final String buildKey(String bizToken) {
        String key = bizToken.substring(0, 32);
        StringBuilder sb = new StringBuilder(key);
        for (int i = 0; i < 32; i++) {
            char c = sb.charAt(i);
            int idx = (c ^ 1) % 62;
            sb.setCharAt(i, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ".charAt(idx));
        }
        return sb.toString();
    }

    /**
     * SDK type 2 always opens GrantActivity. Otherwise defaultIndex chooses the screen: 1 opens
     * FmpLivenessActivity, 2 ActionLivenessActivity and 3 FmpColorfulActivity. Any other value
     * ends the session through finishDetect with a 4200 "livenesstype" error and starts nothing.
     */
    public final void launchLivenessActivity() {
        Context appContext = getContext();
        int sdkLayer = ConfigUtils.getSdkType(appContext);
        LivenessTypeConfig livenessConfig = ConfigUtils.getLivenessType(appContext);

        Intent intent;
        // isPrivate is reset for every launch, while the credit-checked flag is reset only outside
        // the GrantActivity branch.
        SdkUtils.setPreference(appContext, "isPrivate", (Boolean) false);
        if (sdkLayer == 2) {
            intent = new Intent(appContext, GrantActivity.class);
        } else {
            SdkUtils.setPreference(appContext, "renlarel_liveness_credit_checked", 0);

            int defaultIndex = livenessConfig.defaultIndex;

            if (defaultIndex == 1) {
                intent = new Intent(appContext, FmpLivenessActivity.class);
            } else {
                if (defaultIndex != 2) {
                    if (defaultIndex != 3) {
                        finishDetect(4200, String.format("ILLEGAL_PARAMETER:{%s}", "livenesstype"), null);
                        return;
                    }
                    // The colorful branch builds the same extras as the shared tail below and
                    // starts its activity itself before returning.
                    intent = new Intent(appContext, FmpColorfulActivity.class);
                    intent.putExtra("liveness_type", livenessConfig.defaultIndex);
                    intent.putExtra("protocol_status", false);
                    intent.putExtra("verticalCheckType", verticalCheckType);
                    intent.putExtra("logoFileName", logoFileName);
                    intent.putExtra("language", language);
                    intent.putExtra("country", country);
                    intent.putExtra("videoKey", LicenseFetcher.getInstance(appContext).videoKey);
                    // The activity is started from the application context, so it needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    return;
                }
                intent = new Intent(appContext, ActionLivenessActivity.class);
            }
        }
        intent.putExtra("liveness_type", livenessConfig.defaultIndex);
        intent.putExtra("protocol_status", false);
        intent.putExtra("verticalCheckType", verticalCheckType);
        intent.putExtra("logoFileName", logoFileName);
        intent.putExtra("language", language);
        intent.putExtra("country", country);
        // The video key is read from the LicenseFetcher singleton, where the fetch started by
        // startLiveness leaves it.
        intent.putExtra("videoKey", LicenseFetcher.getInstance(appContext).videoKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Copies the recognised option keys into fields and preferences and then calls startLiveness.
     * A value of the wrong type or a null where a primitive is cast throws, which is reported as
     * 4400 with the trace, and startLiveness is then never called. A null options map changes
     * nothing, not even silent mode.
     */
    public void startWithOptions(Context context, String token, String lang, String host, String modelPath, HashMap<String, Object> options, PreCallbackHolder callbackHolder) {
        try {
            if (options != null) {
                if (options.containsKey("advanced_option")) {
                    advancedOption = String.valueOf(options.get("advanced_option"));
                    SdkUtils.setPreference(context, "advanced_option", advancedOption);
                }
                if (options.containsKey("logo_file_name")) {
                    logoFileName = String.valueOf(options.get("logo_file_name"));
                }
                if (options.containsKey("alert_style")) {
                    SdkUtils.setPreference(context, "dialog_style", (int) options.get("alert_style"));
                }
                if (options.containsKey("auto_adjust_volume")) {
                    SdkUtils.setPreference(context, "auto_adjust_volume", (boolean) options.get("auto_adjust_volume"));
                }
                if (options.containsKey("suggest_min_volume")) {
                    SdkUtils.setPreference(context, "suggest_volume", (int) options.get("suggest_min_volume"));
                }
                // silent_mode and resource_path fall back to false and "" when absent. The other
                // keys keep whatever the singleton held from an earlier session.
                if (options.containsKey("silent_mode")) {
                    ConfigUtils.setSilentMode(context, (boolean) options.get("silent_mode"));
                } else {
                    ConfigUtils.setSilentMode(context, false);
                }
                if (options.containsKey("country")) {
                    country = String.valueOf(options.get("country"));
                    SdkUtils.setPreference(context, "renlarel_liveness_country", country);
                }
                if (options.containsKey("url_path")) {
                    ConfigUtils.urlPath = (String) options.get("url_path");
                }
                if (options.containsKey("so_path1")) {
                    soPaths.put("so_path1", String.valueOf(options.get("so_path1")));
                }
                if (options.containsKey("so_path2")) {
                    soPaths.put("so_path2", String.valueOf(options.get("so_path2")));
                }
                if (options.containsKey("url_header")) {
                    urlHeaders = (HashMap) options.get("url_header");
                }
                if (options.containsKey("url_source")) {
                    urlSource = (String) options.get("url_source");
                }
                if (options.containsKey("resource_path")) {
                    SdkUtils.setPreference(context, "resource_path", (String) options.get("resource_path"));
                } else {
                    SdkUtils.setPreference(context, "resource_path", "");
                }
                if (options.containsKey("liveness_video_separate")) {
                    boolean videoSeparate = false;
                    try {
                        // A missing or non-boolean value leaves videoSeparate false instead of
                        // failing the whole call.
                        videoSeparate = (boolean) options.get("liveness_video_separate");
                    } catch (Throwable e) {
                        // ignored
                    }
                    SdkUtils.setPreference(context, "liveness_video_separate", Boolean.valueOf(videoSeparate));
                }
                if (options.containsKey("network_timeout")) {
                    int timeoutSeconds = 2;
                    try {
                        // A missing or non-integer value keeps the 2-second default, and 5 seconds
                        // would become 5000 ms.
                        timeoutSeconds = (int) options.get("network_timeout");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NetworkConfig.timeoutMillis = timeoutSeconds * 1000;
                }
                if (options.containsKey("image_resolution")) {
                    resolution = (String) options.get("image_resolution");
                    // A null result marks the resolution invalid. Unlike applyConfig, this path
                    // has no config object to write the value back into.
                    resolution = ConfigUtils.normalizeResolution(resolution);
                    resolutionValid = resolution != null;
                }
            }
            startLiveness(context, token, lang, host, modelPath, callbackHolder);
        } catch (Throwable th) {
            notifyPreResult(4400, SdkUtils.stackTraceToString(th));
        }
    }

    /**
     * Forwards the string to the image listener if one is registered. The holder is kept, so this
     * can run many times per session.
     */
    public void notifyImage(String imageBytes) {
        if (imageCallbackHolder != null) {
            CallbackAdapter adapter = (CallbackAdapter) imageCallbackHolder;
            if (adapter.imageListener != null) {
                adapter.imageListener.onImageCallBack(imageBytes);
            }
        }
    }
}
