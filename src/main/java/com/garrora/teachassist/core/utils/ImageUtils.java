/*
 * Bitmap helpers for centre cropping to an aspect ratio, judging brightness from luminance bytes,
 * and shrinking photos before saving them as JPEG files. compressBySize chains the steps: a
 * sampled decode for very large images, then compressByMatrix to fit within MAX_WIDTH by
 * MAX_HEIGHT, then saveBitmap into the image directory. It returns the file path, or null when a
 * step fails.
 */
package com.garrora.teachassist.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Both limits bound the output edges in compressBySize and compressByMatrix.
     */
    public static final  float MAX_WIDTH = 1280f;
    public static final float MAX_HEIGHT = 1280f;


    /**
     * Crops the centre of the source to the outWidth:outHeight ratio without scaling. When a crop
     * happens the source is recycled, so callers must not use it afterwards; when the ratios
     * match, the same bitmap is returned.
     */
    public static Bitmap getSubBitmap(Bitmap sourceBitmap, int outWidth, int outHeight) {
        if (sourceBitmap == null) {
            return null;
        }

        Bitmap subBitmap = null;
        float ratio_x = outWidth / (float) sourceBitmap.getWidth();
        float ratio_y = outHeight / (float) sourceBitmap.getHeight();
        // Example: source 2000x1000 and output 500x500 give ratio_x 0.25 and ratio_y 0.5, so the
        // width is trimmed to 1000*500/500 = 1000 pixels starting at x = 500.
        if (ratio_x < ratio_y) {//适配高度
            int subWidth = (int) (sourceBitmap.getHeight() * (float) outWidth / outHeight);
            subBitmap = Bitmap.createBitmap(sourceBitmap, (sourceBitmap.getWidth() - subWidth) / 2, 0, subWidth, sourceBitmap.getHeight());
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();//回收原图片
            }
        } else if (ratio_x > ratio_y) {//适配宽度
            int subHeight = (int) (sourceBitmap.getWidth() * (float) outHeight / outWidth);
            subBitmap = Bitmap.createBitmap(sourceBitmap, 0, (sourceBitmap.getHeight() - subHeight) / 2, sourceBitmap.getWidth(), subHeight);
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();//回收原图片
            }
        } else {
            subBitmap = sourceBitmap;
        }
        double sizeKB = subBitmap.getByteCount() / 1024.0;
        Logger.d("message==", "显示宽高=" + outWidth + " " + outHeight + " 处理后宽高=" + subBitmap.getWidth() + " " + subBitmap.getHeight() + " 大小：" + sizeKB);
        return subBitmap;
    }

     /**
      * Samples the first width*height luminance bytes with a step of floor(height/100), at least
      * 1, and treats averages under 70 as dark. Example: height 1080 gives step 10.8, so every
      * 10th byte is read. Non-positive sizes return false.
      */
     public static boolean isDark(byte[] y, int width, int height) {
        if(width<=0||height<=0){
            return false;
        }
        int length=((y.length)>(width*height))?(width*height):y.length;
        float step =(height )/100f;
        int sum = 0;
        int samples = 0;
        // 步长至少为1，避免高度小于100时死循环
        for (int i = 0; i < length; i = Math.max(i + 1, (int)( i +step ))) {
            // Masking reads each byte as 0 to 255 instead of a signed -128 to 127.
            sum += y[i] & 0xff;
            samples++;
        }
        int avg = sum / samples;
        return avg < 70;
    }

    public static String compressBySize(Context context, Bitmap bitmap, int quality) {
        try {
            int fileWidth = bitmap.getWidth();
            int fileHeight = bitmap.getHeight();

            Logger.d("message==", "自定义压缩开始尺寸=" + fileWidth + " " + fileHeight);

            // Example: 4000x3000 gives floor(3.125)=3 and floor(2.34)=2, so actualScale is 3.
            // Sampling only happens once an edge reaches 2560, twice the limit.
            int widthScale = (int) Math.floor((fileWidth * 1.0f / MAX_WIDTH));
            int heightScale = (int) Math.floor(fileHeight * 1.0f / MAX_HEIGHT);
            int actualScale = Math.max(widthScale, heightScale);
            if (actualScale > 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = actualScale;
                // 2、采样率压缩
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // inSampleSize only applies while decoding, so the bitmap is encoded to JPEG at
                // full quality and decoded again. The decoder rounds 3 down to 2, which turns
                // 4000x3000 into 2000x1500.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                Logger.d("message==", "采样压缩=" + Double.toString(bitmap.getByteCount() / 1024.0));
            } else {
                Logger.d("message==", "采样没有压缩=" + Double.toString(bitmap.getByteCount() / 1024.0));
            }
            // decodeByteArray returns null when the bytes cannot be decoded, and this ends with a
            // null path.
            if (bitmap == null) {
                return null;
            }
            //2. 矩阵压缩，
            bitmap = compressByMatrix(bitmap);
            Logger.d("message==", "采样率+100质量压缩bitmap大小=" + Double.toString(bitmap.getByteCount() / 1024.0) + " 质量=" + quality);
            File file = saveBitmap(context, bitmap, FileUtilsKt.getImageName(), quality);
            return file == null ? null : file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //区别于采样，是一种等比例收缩方式，压缩时会保持图片的原始宽高比
    public static Bitmap compressByMatrix(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        // Example: 2000x1500 gives scales 1.5625 and about 1.17, so the matrix scales by 1/1.5625
        // to give 1280x960.
        float widthScale = bitmap.getWidth() / MAX_WIDTH;
        float heightScale = bitmap.getHeight() / MAX_HEIGHT;
        float scale = Math.max(widthScale, heightScale);
        if (scale < 1) {//宽或高都没有超过最大限制，不压缩
            Logger.d("message==", "矩阵没有压缩=" + Double.toString(bitmap.getByteCount() / 1024.0));
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(1 / scale, 1 / scale);
        // The last argument turns on filtering, for smoother downscaled pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Logger.d("message==", "矩阵压缩=" + Double.toString(bitmap.getByteCount() / 1024.0));
        return bitmap;
    }

    /**
     * 将bitmap对象保存为图片文件
     *
     * @param context
     * @param bmp
     * @param fileName
     * @return 返回保存的本地路径
     */
    public static File saveBitmap(Context context, Bitmap bmp, String fileName, int quality) {
        // null is returned when writing fails. An existing file is overwritten by the stream.
        File file = new File(FileUtilsKt.getImageDir(context), fileName);
        try {
            // createNewFile returns false when the file already exists; that result is only
            // logged.
            boolean result = file.createNewFile();
            Logger.e("create result:" + result);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // A false return from compress is turned into an IOException so it takes the same
                // null path as a write error.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    throw new IOException("compress failed");
                }
                fos.flush();
            }
        } catch (Exception e) {
            Logger.e("save bitmap fail:" + e.getMessage());
            return null;
        }
        return file;
    }
}
