/*
 * Copies content-resolver data and bundled assets into local files through one shared stream
 * copier that closes both streams.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 把 uri 指向的内容复制到缓存目录下的临时文件
     */
    public static File getTempFile(Context context, Uri uri) throws IOException {
        // A null stream from the resolver becomes an IOException, so callers only ever see a file
        // or an exception.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法打开 " + uri);
        }
        // The name is unique in the cache directory and always ends in .jpg, whatever the content
        // is; the file is not deleted here.
        File file = File.createTempFile("temp_", ".jpg", context.getCacheDir());
        copy(in, new FileOutputStream(file));
        return file;
    }

    /**
     * 把 assets 中的文件复制到应用目录下的 destDir，返回复制后的绝对路径；失败时返回 null
     */
    public static String saveAssets(Context context, String assetName, String destDir) {
        File dir = new File(context.getFilesDir(), destDir);
        // Only destDir is created, so an assetName containing a subfolder fails to write and the
        // method returns null. An existing file of the same name is overwritten.
        File file = new File(dir, assetName);
        try {
            dir.mkdirs();
            copy(context.getAssets().open(assetName), new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
