/*
 * Renders a QR code for a string into a new bitmap and adds two centred text lines under it: the
 * content itself, then a caption. The QR square is painted pixel by pixel from the ZXing matrix,
 * and the text band below is sized from the two font sizes.
 */
package cn.com.selvodex.work.dygapp.jchat.utils.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class EncodingHandler {
    private static final int DEFAULT_SIZE = 400;

    /**
     * 生成二维码，并在其下方依次写上内容本身（contentTextSize）和 bottomText（bottomTextSize）。
     * 二维码边长取 imageView 的宽度，未布局时取 400 像素。
     */
    public static Bitmap create2Code(String content, int contentTextSize, String bottomText, int bottomTextSize,
                                     ImageView imageView) throws WriterException {
        // A view that has not been laid out reports width 0, so the 400 pixel default is used.
        int size = imageView != null && imageView.getWidth() > 0 ? imageView.getWidth() : DEFAULT_SIZE;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        int lineGap = contentTextSize / 2;
        // Example: size 400, contentTextSize 20 and bottomTextSize 16 give lineGap 10 and a height
        // of 400+10+20+10+16+10 = 466.
        int height = size + lineGap + contentTextSize + lineGap + bottomTextSize + lineGap;
        Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled white first, so the text band stays white. setPixels then
        // overwrites only the top size-by-size square.
        canvas.drawColor(Color.WHITE);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        // Text is drawn on its baseline, so adding the text size puts the glyphs below the gap.
        // With the example numbers the two lines sit at y 430 and 456, centred at x 200. Neither
        // line is wrapped.
        int baseline = size + lineGap + contentTextSize;
        paint.setTextSize(contentTextSize);
        canvas.drawText(content, size / 2f, baseline, paint);
        paint.setTextSize(bottomTextSize);
        canvas.drawText(bottomText, size / 2f, baseline + lineGap + bottomTextSize, paint);
        return bitmap;
    }
}
