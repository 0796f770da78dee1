/*
 * Runs a camera preview and decodes frames with zxing until one contains a code. onCreate builds
 * the allowed format list from the scan-mode extra and registers for surface events. onResume
 * opens the camera when permission is held and onPause releases it. surfaceCreated and onResume
 * each attach the preview to the holder, so it works whichever happens later. Frames arrive one at
 * a time through a one-shot preview callback that is rearmed after every miss, and decoded text
 * goes to onScan.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.jchat.model.Constant;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览帧交给 zxing 识别，格式由 ScanMode 决定（0x100 条码，0x200 二维码）。
 * 等待结果的调用者拿到 result，其余情况把扫到的编码作为设备盘点提交。
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader is reused for every frame. Its hints are set once in onCreate, and it is reset
     * after each decode attempt.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((TextView) $(R.id.title_name)).setText("扫一扫");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        int mode = getIntent().getIntExtra(Constant.REQUEST_SCAN_MODE, Constant.REQUEST_SCAN_MODE_ALL_MODE);
        List<BarcodeFormat> formats = new ArrayList<>();
        // The mode is a bit mask and each flag adds its formats on its own, so a mode with both
        // flags set decodes barcodes and QR codes together.
        if ((mode & Constant.REQUEST_SCAN_MODE_BARCODE_MODE) != 0) {
            formats.addAll(Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        }
        if ((mode & Constant.REQUEST_SCAN_MODE_QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        ((SurfaceView) $(R.id.scan_preview)).getHolder().addCallback(this);
        // Without camera permission, the request is made here and onResume skips opening the
        // camera, because it opens the camera only when the check passes.
        if (!CommonMethod.checkPermission(this, Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!CommonMethod.checkPermission(this, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The surface may not exist yet on the first resume. In that case surfaceCreated
            // attaches it later.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
            // A one-shot callback delivers a single frame. onPreviewFrame rearms it after each
            // miss, and a successful decode stops further frames.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            ToastUtils.showToast(this, "无法打开相机", false);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Released on every pause so the camera is not held in the background. onResume opens
            // a fresh instance.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                ToastUtils.showToast(this, "无法打开相机", false);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // 竖屏预览：亮度平面顺时针转 90 度，条码才与屏幕上同向
        byte[] rotated = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rotated[x * h + h - 1 - y] = data[y * w + x];
            }
        }
        try {
            String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false)))).getText();
            onScan(code);
        } catch (NotFoundException e) {
            // No code was found in this frame, so the callback is rearmed to get the next one.
            camera.setOneShotPreviewCallback(this);
        } finally {
            // reset clears the state that decodeWithState keeps, whether or not the frame decoded.
            reader.reset();
        }
    }

    private void onScan(String code) {
        // getCallingActivity is non-null only when this screen was started for a result. The code
        // is then returned under the result extra instead of being submitted.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
            ActivityUtils.finishActivity();
            return;
        }
        //设备盘点
        new UserPersenter(this).stockCount(code, new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> result) {
                ToastUtils.showToast(ScanActivity.this, "盘点成功：" + result.getData(), false);
                ActivityUtils.finishActivity();
            }

            @Override
            public void onError(String message) {
                ScanActivity.this.onError(message);
                // Unlike manual entry, a failed stock count here also closes the screen instead of
                // going back to scanning.
                ActivityUtils.finishActivity();
            }
        });
    }
}
