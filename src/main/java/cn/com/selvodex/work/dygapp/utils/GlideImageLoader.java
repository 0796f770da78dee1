/*
 * Lets the image picker show local files with Glide.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Activity;
import android.widget.ImageView;

import cn.com.selvodex.work.dygapp.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 图片选择器用 Glide 显示本地图片
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Decodes to the requested size and crops to fill it. The same drawable covers both
        // loading and failure, and ALL caches both the source and the resized result on disk.
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop()
                .placeholder(R.mipmap.img_default).error(R.mipmap.img_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Glide 自己管理内存缓存，这里没有要清理的
    }
}
