/*
 * Tints ImageViews through a saturation ColorMatrix and loads downsampled bitmaps from files.
 * bitmapToString adds JPEG compression and Base64 encoding on top of getSmallBitmap.
 * getSmallBitmap decodes bounds first, passes them to calculateSampleSize, then decodes the
 * pixels.
 */
package data53.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ImageViewUtil {
    /**
     * 设置ImageView的 变色效果
     *
     * @param v
     * @param saturation 饱和度
     */

    public static void setColorFilter(ImageView v, int saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // 0 gives grayscale and 1 leaves colours unchanged; an int allows only whole steps.
        matrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                matrix);
        v.setColorFilter(filter);
    }

    /**
     * 重置ImageView的 变色效果
     *
     * @param v
     */

    public static void resetColorFilter(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        // The identity matrix shows the image's original colours.
        matrix.reset();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
                matrix);
        v.setColorFilter(filter);
    }


    /**
     * Takes the smaller of the two rounded ratios, so at least one side stays near its requested
     * size. For example, 1000x3000 requested at 500x500 gives a width ratio of 2 and a height
     * ratio of 6, so the result is 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }

        }
        return inSampleSize;
    }

    /**
     * 根据计算得到的size获得缩略图
     *
     * @param filePath
     * @param width
     * @param height
     * @return
     */

    public static Bitmap getSmallBitmap(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;// 设置颜色哦模式为565 以减少内存消耗

        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static String bitmapToString(String filePath,int width, int height) {

        Bitmap bm = getSmallBitmap(filePath, width, height);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 40 sits on JPEG's 0–100 quality scale, trading detail for a shorter string.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
