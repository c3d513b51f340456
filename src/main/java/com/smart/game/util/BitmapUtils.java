/*
 * Works on Android Bitmaps: sets a color's alpha, samples alpha values on a grid to detect
 * transparency, converts between bitmaps and byte arrays, crops to an aspect ratio and scales to
 * an exact size, scales while decoding, makes half-size thumbnails, shrinks files into JPEGs and
 * stacks layers. The class keeps no state. isEmptyOrRecycled is the shared guard that makes
 * several methods return null, or true for the transparency check, when a bitmap is null, recycled
 * or has a zero dimension. resizedBitmap and transImage recycle the intermediate bitmaps they
 * create; the bitmaps other methods return are left to the caller, and recycleBitmap ignores null
 * or already recycled ones.
 */
package com.smart.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Each value is 255 * (100 - n) / 100, truncated, where n is the percent in the name, so
     * higher n means more transparent. Examples: ALPHA_PER_95 is 1275 / 100f = 12.75, giving 12;
     * ALPHA_PER_50 is 127; ALPHA_PER_00 is 255. ALPHA_PER_99 is written as 0 directly.
     */
    public static final int ALPHA_PER_99 = 0;
    public static final int ALPHA_PER_95 = (int) (255 * (100 - 95) / 100f);
    public static final int ALPHA_PER_90 = (int) (255 * (100 - 90) / 100f);
    public static final int ALPHA_PER_85 = (int) (255 * (100 - 85) / 100f);
    public static final int ALPHA_PER_80 = (int) (255 * (100 - 80) / 100f);
    public static final int ALPHA_PER_75 = (int) (255 * (100 - 75) / 100f);
    public static final int ALPHA_PER_70 = (int) (255 * (100 - 70) / 100f);
    public static final int ALPHA_PER_65 = (int) (255 * (100 - 65) / 100f);
    public static final int ALPHA_PER_60 = (int) (255 * (100 - 60) / 100f);
    public static final int ALPHA_PER_55 = (int) (255 * (100 - 55) / 100f);
    public static final int ALPHA_PER_50 = (int) (255 * (100 - 50) / 100f);
    public static final int ALPHA_PER_45 = (int) (255 * (100 - 45) / 100f);
    public static final int ALPHA_PER_40 = (int) (255 * (100 - 40) / 100f);
    public static final int ALPHA_PER_35 = (int) (255 * (100 - 35) / 100f);
    public static final int ALPHA_PER_30 = (int) (255 * (100 - 30) / 100f);
    public static final int ALPHA_PER_25 = (int) (255 * (100 - 25) / 100f);
    public static final int ALPHA_PER_20 = (int) (255 * (100 - 20) / 100f);
    public static final int ALPHA_PER_15 = (int) (255 * (100 - 15) / 100f);
    public static final int ALPHA_PER_10 = (int) (255 * (100 - 10) / 100f);
    public static final int ALPHA_PER_05 = (int) (255 * (100 - 5) / 100f);
    public static final int ALPHA_PER_00 = (int) (255 * (100 - 0) / 100f);

    /**
     * 设置该color的alpha值
     */
    public static int blendAlpha(int color, int alpha) {
        // The alpha is clamped to 0..255 and placed in the top byte, and the color's RGB bits are
        // kept. Example: color 0xFF123456 with alpha 128 gives 0x80123456; alpha 300 is clamped to
        // 255.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (0x00FFFFFF & color);
    }

    /**
     * 根据传入的图像以及点数来获取每一点颜色值的透明度
     *
     * @param bitmap 需要获取透明度值的图像
     * @param points 需要获取的点数
     * @return
     */
    private static int[][] getPixColorAlphaValue(Bitmap bitmap, int points) {
        if (isEmptyOrRecycled(bitmap)) {
            return null;
        }
        // Samples the center of each cell in a points-by-points grid, stored as [x][y]. Example:
        // 100x100 with points 4 gives 25-pixel cells sampled at 12, 37, 62 and 87. points must be
        // positive, and when it exceeds a dimension the cell size becomes 0 and every sample on
        // that axis is taken at 0.
        int[][] bitmapAlphaArray = new int[points][points];
        int widthPoints = bitmap.getWidth() / points;
        int heightPoints = bitmap.getHeight() / points;
        int pixelColor = 0;
        int needPixColorWidth = 0;
        int needPixColorHeight = 0;
        int bitmapAlpha = 0;
        for (int y = 0; y < points; y++) {
            for (int x = 0; x < points; x++) {
                needPixColorWidth = (x * widthPoints) + (widthPoints / 2);
                needPixColorHeight = (y * heightPoints) + (heightPoints / 2);
                pixelColor = bitmap.getPixel(needPixColorWidth, needPixColorHeight);
                bitmapAlpha = Color.alpha(pixelColor);
                bitmapAlphaArray[x][y] = bitmapAlpha;
            }
        }
        return bitmapAlphaArray;
    }

    /**
     * 根据该图像的透明度值来判断该图像的背景是否含有透明色
     *
     * @param bitmap 需要判断是否含有透明背景的图像
     * @param points 需要取值判断的点数
     * @return 返回该图像是否有透明的边
     */
    public static boolean bitmapIsTranslucent(Bitmap bitmap, int points) {
        int[][] bitmapAlphaArray = getPixColorAlphaValue(bitmap, points);
        if (bitmapAlphaArray == null) {
            // A bitmap that can't be sampled is reported as translucent.
            return true;
        }
        int length = bitmapAlphaArray.length;
        for (int i = 0; i < length; i++) {
            int[] bitmapAlphaArrayTemp = bitmapAlphaArray[i];
            for (int j = 0; j < bitmapAlphaArrayTemp.length; j++) {
                // One sample below full opacity (255) is enough; only a grid where every sample is
                // fully opaque returns false.
                if (bitmapAlphaArrayTemp[j] != 255) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * [回收图片]
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 判读图像是否为null或者已经被回收
     *
     * @param bitmap
     * @return
     */
    public static boolean isEmptyOrRecycled(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A zero width or height counts as empty too, which keeps later divisions and pixel reads
        // from running on it.
        if (width == 0 || height == 0) {
            return true;
        }
        return false;
    }

    /**
     * 将bitmap转成byte
     *
     * @param quality
     * @return
     */
    public static byte[] toByteArray(Bitmap bitmap, int quality) {
        if (isEmptyOrRecycled(bitmap)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, and Bitmap.compress ignores quality for it, so the byte size doesn't
        // depend on that argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * 将byte转成Bitmap
     */
    public static Bitmap byteToBitmap(byte[] buff) {
        if (buff == null || buff.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(buff, 0, buff.length);
    }

    /**
     * [添加背景图 ]
     *
     * @param color 添加背景色
     * @return
     */
    public static Bitmap addBackground(Bitmap b, int color) {

        if (null == b) {
            return null;
        }

        Bitmap newb = null;
        Paint paint = new Paint();
        Canvas canvas = null;
        int mwidth = b.getWidth();
        int mheight = b.getHeight();

        // The same paint fills the background and then draws b, so the color's alpha also applies
        // when b is drawn.
        paint.setColor(color);
        newb = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(newb);
        canvas.drawRect(0, 0, mwidth, mheight, paint);
        // A null source rect draws the whole of b, stretched to the new bitmap's bounds, which
        // here are the same size.
        canvas.drawBitmap(b, null, new Rect(0, 0, newb.getWidth(), newb.getHeight()), paint);

        return newb;
    }

    /**
     * 根据传入的图片按照指定的宽高进行截图，会截取长宽比小于传入的长宽比中间的数据，因此图片不能是异常的长宽比，一般来说以5：1为界限。
     *
     * @param originalBitmap      需要截图的图片
     * @param expectationWidth  期待截图后的宽度
     * @param expectationHeight 期待截图后的高度
     * @return 返回按照比例进行整张图片截图后的结果
     */
    public static Bitmap cropBitmap(Bitmap originalBitmap, int expectationWidth, int expectationHeight) {
        if (isEmptyOrRecycled(originalBitmap)) {
            return null;
        }
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // Ratios are height over width. A larger ratio means a taller image, and the taller side
        // is trimmed.
        float expectationScale = (float) expectationHeight / expectationWidth;
        float originalScale = (float) originalHeight / originalWidth;

        Bitmap afterCutBitmap = null;
        // Example: a 500x1000 original (ratio 2) with a 200x200 target (ratio 1) keeps height 500
        // from y = 250. A 1000x500 original takes the else branch and keeps width 500 from x =
        // 250.
        if (originalScale > expectationScale) {
            int afterOriginalHeight = (int) (originalWidth * expectationScale);
            afterCutBitmap = Bitmap.createBitmap(originalBitmap, 0, (originalHeight - afterOriginalHeight) / 2,
                    originalWidth, afterOriginalHeight);
        } else {
            int afterOriginalWidth = (int) (originalHeight / expectationScale);
            afterCutBitmap = Bitmap.createBitmap(originalBitmap, (originalWidth - afterOriginalWidth) / 2, 0,
                    afterOriginalWidth, originalHeight);
        }

        int afterCutWidth = afterCutBitmap.getWidth();
        int afterCutHeight = afterCutBitmap.getHeight();
        // The separate x and y factors force the exact target size. Continuing the example, the
        // 500x500 crop scales by 0.4 on both axes to 200x200.
        float scaleWidth = ((float) expectationWidth / afterCutWidth);
        float scaleHeight = ((float) expectationHeight / afterCutHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(afterCutBitmap, 0, 0, afterCutWidth, afterCutHeight, matrix, false);
        return resizedBitmap;
    }

    /**
     * 从左上角开始截图
     *
     * @param originalBitmap
     * @param expectationWidth
     * @param expectationHeight
     * @return
     */
    public static Bitmap cropBitmapUpperLeft(Bitmap originalBitmap, int expectationWidth, int expectationHeight) {
        if (isEmptyOrRecycled(originalBitmap)) {
            return null;
        }
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        float expectationScale = (float) expectationHeight / expectationWidth;
        float originalScale = (float) originalHeight / originalWidth;

        Bitmap afterCutBitmap = null;
        // Same ratio logic as cropBitmap, but the kept region starts at (0, 0), so the bottom or
        // the right side is cut instead of both edges.
        if (originalScale > expectationScale) {
            int afterOriginalHeight = (int) (originalWidth * expectationScale);
            afterCutBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, afterOriginalHeight);
        } else {
            int afterOriginalWidth = (int) (originalHeight / expectationScale);
            afterCutBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, afterOriginalWidth, originalHeight);
        }

        int afterCutWidth = afterCutBitmap.getWidth();
        int afterCutHeight = afterCutBitmap.getHeight();
        float scaleWidth = ((float) expectationWidth / afterCutWidth);
        float scaleHeight = ((float) expectationHeight / afterCutHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(afterCutBitmap, 0, 0, afterCutWidth, afterCutHeight, matrix, false);
        return resizedBitmap;
    }

    /**
     * [缩放并裁剪图片]
     *
     * @param result 图像数据
     * @param width  宽度
     * @param height 高度
     * @return
     */
    public static Bitmap resizedBitmap(byte[] result, int width, int height) {
        Bitmap finalBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass decodes only the bounds into outWidth and outHeight, with no pixels,
            // so the scale can be set before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(result, 0, result.length, opts);
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The density ratio scales the decode. Example: an 800x600 source with width 300 and
            // height 200 takes the first branch, scales by 600 / 800 = 0.75 and decodes to about
            // 600x450. The else branch matches the height to height instead.
            if (width > height) {
                opts.inDensity = opts.outWidth;
                opts.inTargetDensity = width * 2;
            } else {
                opts.inDensity = opts.outHeight;
                opts.inTargetDensity = height;
            }

            // 重新设置!
            opts.inJustDecodeBounds = false;

            Bitmap resizedBitmap = BitmapFactory.decodeByteArray(result, 0, result.length, opts);

            if (resizedBitmap == null) {
                return null;
            }

            int bmWidth = resizedBitmap.getWidth();
            int bmHeight = resizedBitmap.getHeight();

            // 等比例放大.裁剪中间部分
            if (bmWidth > width && bmHeight > height) {
                finalBitmap = Bitmap.createBitmap(resizedBitmap, (bmWidth - width) / 2, (bmHeight - height) / 2, width,
                        height);
                BitmapUtils.recycleBitmap(resizedBitmap);
            } else {
                finalBitmap = resizedBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return finalBitmap;
    }

    /**
     * [生成缩略图]
     */
    public static Bitmap createThumbnail(byte[] image) {
        if (image == null || image.length == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and half height, for example 1000x800 to 500x400, which cuts
        // memory about fourfold.
        opts.inSampleSize = 2;
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
        if (bitmap != null) {
            Log.d(TAG, "getThumbnail:getWidth = " + bitmap.getWidth() + "  getHeight =" + bitmap.getHeight());
        }
        return bitmap;
    }

    public static Bitmap decodeFileOriginal(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap resizedBitmap = null;
        try {
            // Decodes at full size; an OutOfMemoryError is caught and gives null, and an
            // unreadable file also yields null from decodeFile.
            resizedBitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return resizedBitmap;
    }

    /**
     * 根据比例缩小图片, 并将图像保存成JPEG.
     *
     * @param source  - 素材图像
     * @param target  - 目标图像
     * @param maxSize - 最大宽度(宽度超过maxSize时将图像等比例缩小到该宽度)
     * @param quality 图像压缩质量
     * @return
     */
    public static boolean transImage(String source, String target, int maxSize, int quality) {
        boolean result = false;
        // If the file can't be decoded, bitmap is null and getWidth throws in the try, which is
        // caught and gives false; recycleBitmap accepts null in finally.
        Bitmap bitmap = BitmapFactory.decodeFile(source);

        try {

            // 1:计算缩放比例
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            // Example: 2000x1500 with maxSize 1000 scales both axes by 0.5 to 1000x750. An image
            // at or below maxSize is copied as is, with no JPEG re-encode.
            if (imageWidth > maxSize) {
                float scaleRate = (float) maxSize / imageWidth;

                // 2:缩放图像
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRate, scaleRate);
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, false);

                // 3:保存图像
                File targetFile = new File(target);
                if (checkParentExist(targetFile)) {
                    // The stream closes before the scaled bitmap is recycled, and result becomes
                    // true only when compress reports success.
                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                        if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                            fos.flush();
                            result = true;
                        }
                    }

                    // 4:回收内存
                    BitmapUtils.recycleBitmap(resizeBmp);
                }
            } else {
                result = FileUtils.copy(source, target);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally { // finally部分确保回收内存
            BitmapUtils.recycleBitmap(bitmap);
        }

        return result;
    }

    /**
     * 检查父目录是否存在, 不存在则创建
     *
     * @param file
     * @return
     */
    private static boolean checkParentExist(File file) {
        if (file == null) {
            return false;
        }

        File parent = file.getParentFile();
        // A bare name such as new File("a.jpg") has no parent, so false is returned and transImage
        // writes nothing.
        if (parent == null) {
            return false;
        }

        // 如果父目录存在则返回true
        if (parent.exists()) {
            return true;
        }

        // 否则创建父目录
        if (parent.mkdirs()) { // 创建成功,返回true
            return true;
        }

        return false;
    }

    /**
     * 将多张图片按index顺序覆盖处理, 注意: 后面的图片必须是透明图像.
     *
     * @param bitmaps
     * @return
     */
    public static Bitmap overlayBitmaps(Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length == 0) {
            return null;
        }

        Bitmap firstBitmap = bitmaps[0];
        if (isEmptyOrRecycled(firstBitmap)) {
            return null;
        }

        // The first bitmap sets the canvas size and config, so it has to be valid while later ones
        // may be skipped.
        int wid = firstBitmap.getWidth();
        int hig = firstBitmap.getHeight();
        Bitmap.Config config = firstBitmap.getConfig();

        Bitmap newb = Bitmap.createBitmap(wid, hig, config);

        // 创建一个新拷贝的图形
        Canvas canvas = new Canvas(newb);

        Matrix matrix = new Matrix();
        // Layers are drawn in array order, the first included, so later bitmaps cover earlier
        // ones; empty or recycled entries are skipped.
        for (Bitmap bitmap : bitmaps) {
            if (!isEmptyOrRecycled(bitmap)) {
                if (wid == bitmap.getWidth() && hig == bitmap.getHeight()) {
                    canvas.drawBitmap(bitmap, matrix, null); // 直接绘制
                } else {
                    // A layer of another size is stretched to fill the whole canvas instead of
                    // being drawn at its own size.
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, wid, hig), null);
                }
            }
        }
        return newb;
    }

}
