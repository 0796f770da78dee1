/*
 * Shrinks an image file for upload. It first reads only the bounds, then picks a power-of-two
 * sample size so decoding stays near the target size. It then scales to the exact fit and writes a
 * JPEG into the cache directory. A failure at any step hands back the input file.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到 720x960 以内，再以 JPEG(80) 存到缓存目录。
 */
public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;
    private Context context;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CompressHelper getDefault(Context context) {
        return new CompressHelper(context);
    }

    /**
     * 返回压缩后的文件；不是图片或写入失败时返回原文件
     */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        // Zero or negative bounds mean the file could not be decoded as an image, so it is
        // returned untouched.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return file;
        }
        // The scale never exceeds 1, so small images keep their size. For example, 3000x4000 gives
        // min(0.24, 0.24) = 0.24 and a 720x960 target, while 600x400 stays 600x400 but is still
        // re-encoded.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / srcWidth, (float) MAX_HEIGHT / srcHeight));
        int width = Math.max(1, Math.round(srcWidth * scale));
        int height = Math.max(1, Math.round(srcHeight * scale));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the target. For 3000x4000 it
        // goes 2, then 4, and stops there because 375 < 720, so it decodes 750x1000 before the
        // exact scale.
        while (srcWidth / (options.inSampleSize * 2) >= width && srcHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }
}
