/*
 * Glide transformation that first scales the bitmap with CenterInside, then draws it into a
 * same-sized ARGB_8888 bitmap with rounded corners. The constructor converts the radius from dp to
 * pixels once.
 */
package com.smart.jjadsdk.apiad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.smart.jjadsdk.common.utils.AdUtils;

import java.security.MessageDigest;

public class RoundedCornerTransform extends CenterInside {
/**
 * Pixels; the constructor always replaces this default.
 */
private float cornerRadius = 10f;

    public  RoundedCornerTransform(Context context, int radius){
        cornerRadius = AdUtils.dp2px(context, radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap centerInside =super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, centerInside);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmapSrc) {
        if (null == bitmapSrc) {
            return null;
        }
        // Reuses a bitmap from Glide's pool when one is available and creates a new one otherwise.
        Bitmap output =  pool.get(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
        if(output==null){
            output = Bitmap.createBitmap(bitmapSrc.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // The rectangle matches the source size, so the shader maps source pixels one to one and
        // CLAMP only affects the edges.
        paint.setShader(new BitmapShader(bitmapSrc, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmapSrc.getWidth(), bitmapSrc.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return output;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
