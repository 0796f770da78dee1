/*
 * Carries the app updater's GET, POST and download requests over one shared OkHttp client. Each
 * asynchronous OkHttp result is turned into the updater's success or error callback, which runs on
 * OkHttp's thread.
 */
package cn.com.selvodex.work.dygapp.utils;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新的网络请求（okhttp）：回调在网络线程中执行。params 可为 null。
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    /**
     * One client serves all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, and it does so on the
        // caller's thread rather than through the callback. The builder encodes the query
        // parameters.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        // Parameters are sent as a URL-encoded form; a null map posts an empty form.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, final Callback callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body frees the connection. Only 2xx codes deliver the whole body as
                // a string; anything else reports the status code.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        callBack.onResponse(body.string());
                    } else {
                        callBack.onError("请求失败：" + response.code());
                    }
                }
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        // Runs on the caller's thread, before the request is queued.
        callback.onBefore();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onError("下载失败：" + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported at all.
                    long total = body.contentLength();
                    File dir = new File(path);
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long loaded = 0;
                        int len;
                        int lastPercent = -1;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            loaded += len;
                            // 进度按整百分比报告
                            if (total > 0 && loaded * 100 / total != lastPercent) {
                                // The check compares integer percents. With 2,000,000 bytes, the
                                // first 8 KB chunk reports 0 because -1 differs, and nothing more
                                // is reported until a chunk passes 20,000 bytes and reaches 1, so
                                // there are at most 101 calls. onProgress receives a fraction from
                                // 0 to 1, not the percent.
                                lastPercent = (int) (loaded * 100 / total);
                                callback.onProgress((float) loaded / total, total);
                            }
                        }
                    }
                    // Called only after both streams are closed, so the file is complete on disk.
                    callback.onResponse(file);
                } catch (IOException e) {
                    // A failed read or write reports an error, and the partly written file is left
                    // in place.
                    callback.onError(e.toString());
                }
            }
        });
    }
}
