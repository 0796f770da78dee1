package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for ImagePicker's ImageGridActivity (com.lzy.imagepicker.ui): with the extra "TAKE"
 * it has the camera take a photo into a file, else it lets the user pick up to the select limit
 * of images with the system's picker and copies them into files. It returns result code 1004
 * with the files as "extra_result_items" (ArrayList of ImageItem), or RESULT_CANCELED. The files
 * are in the external cache directory, which the app's FileProvider (authority: the package
 * name) shares with the camera.
 */
public class ImageGridActivity extends Activity {
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_PICK = 2;
    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Back from the camera or picker after this activity was recreated.
            mPhoto = (File) savedInstanceState.getSerializable("photo");
        } else if (getIntent().getBooleanExtra("TAKE", false)) {
            mPhoto = newFile();
            Uri uri = FileProvider.getUriForFile(this, getPackageName(), mPhoto);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().getSelectLimit() > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", mPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                ArrayList<ImageItem> items = new ArrayList<>();
                if (requestCode == REQUEST_TAKE) {
                    items.add(item(mPhoto));
                } else if (data.getClipData() != null) {
                    ClipData clip = data.getClipData();
                    // Picks beyond the select limit are dropped without notice. ImagePicker's own
                    // grid stops the user at the limit.
                    for (int i = 0; i < clip.getItemCount() && i < ImagePicker.getInstance().getSelectLimit(); i++) {
                        items.add(copy(clip.getItemAt(i).getUri()));
                    }
                } else {
                    items.add(copy(data.getData()));
                }
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", items));
            } catch (IOException e) {
                // A picked image that cannot be read returns nothing (RESULT_CANCELED).
            }
        }
        finish();
    }

    private File newFile() {
        return new File(getExternalCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
    }

    private ImageItem copy(Uri uri) throws IOException {
        File file = newFile();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return item(file);
    }

    private ImageItem item(File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }
}
