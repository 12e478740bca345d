/*
 * A Glide transformation that redraws the image at its own size into an ARGB_8888 bitmap. It draws
 * the image as a rounded rectangle through a clamped bitmap shader, so the corners outside the
 * arcs stay transparent. Glide's bitmap pool is tried first for the output bitmap.
 */
package com.branoro.ac.meisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that draws the image with rounded corners of the given radius (pixels).
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    public GlideRoundTransform(Context context, int radiusPx) {
        super(context);
        this.radius = radiusPx;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // A pooled bitmap of the same size and format is reused when one is available; otherwise a
        // new one is created.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The radius is capped at half the shorter side. For example, a 100×60 image with radius
        // 40 uses 30, which makes the short ends fully round.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the id, so Glide caches results made with different radii
        // separately.
        return getClass().getName() + Math.round(radius);
    }
}
