/*
 * Picasso transformation that rounds all four corners of an image by radius and replaces its
 * bottom blurHeight rows with a tinted, blurred band. transform draws the source inside a rounded
 * rectangle over white, on a new bitmap the size of the source. It then draws the band from
 * blurStrip across the bottom. The rectangle reaches radius rows into the band, so the band paints
 * over its rounded lower corners, and the band's own lower corners are rounded. blurStrip reads
 * radius extra rows above the band, blurs, rounds and then crops those rows away.
 */
package com.zenratec.loom.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.zenratec.loom.R;
import com.squareup.picasso.Transformation;

public class BlurredRoundedTransformation implements Transformation {
    private final Context context;
    private final Paint roundPaint;
    /**
     * Corner radius for both shapes, and the number of extra rows the band reads and then crops.
     */
    private int radius;
    /**
     * Height of the blurred band; it must be positive for Bitmap.createBitmap.
     */
    private int blurHeight;

    public BlurredRoundedTransformation(Context context, int radius, int blurHeight) {
        this.context = context;
        this.radius = radius;
        this.blurHeight = blurHeight;

        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundPaint.setDither(true);
        roundPaint.setFilterBitmap(true);
        roundPaint.setColor(Color.WHITE);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Example: with source height 1000, blurHeight 200 and radius 20, the rectangle runs down
        // to y 820, so its lower curves fall in rows 800 to 820, which the band drawn at y 800
        // covers.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight() - blurHeight + radius);
        // White goes beneath and then the source through the shader, so transparent source pixels
        // show white inside the rounded shape.
        canvas.drawRoundRect(rect, radius, radius, roundPaint);
        canvas.drawRoundRect(rect, radius, radius, paint);

        Bitmap blurStrip = blurStrip(bitmap);
        // The band starts at the height minus blurHeight and runs to the bottom edge.
        canvas.drawBitmap(blurStrip, 0, bitmap.getHeight() - blurHeight, new Paint());

        // Neither bitmap is needed once its pixels are on output.
        bitmap.recycle();
        blurStrip.recycle();

        return output;
    }

    /**
     * Returns a new bitmap blurHeight tall, which the caller must recycle, holding the tinted,
     * blurred bottom of image with rounded lower corners.
     */
    private Bitmap blurStrip(Bitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), blurHeight + radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the source up so its last blurHeight + radius rows fill the strip.
        canvas.translate(0, blurHeight - image.getHeight() + radius);
        canvas.drawBitmap(image, 0, 0, null);

        canvas.drawColor(Color.parseColor(context.getString(R.string.blur_trans)));

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.forEach(output);

        output.copyTo(bitmap);
        rs.destroy();

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // From here the shader samples the blurred strip.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), blurHeight + radius, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(roundedBitmap);

        RectF rect = new RectF(0, 0, bitmap.getWidth(), blurHeight + radius);
        // The rounded shape is filled with white first, then with the blurred strip.
        canvas.drawRoundRect(rect, radius, radius, roundPaint);
        canvas.drawRoundRect(rect, radius, radius, paint);

        final Bitmap finalBitmap = Bitmap.createBitmap(roundedBitmap.getWidth(), blurHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(finalBitmap);
        // Drops the top radius rows, which held the upper curved corners, so the band's top edge
        // is straight where it meets the image above it.
        canvas.translate(0, -radius);
        canvas.drawBitmap(roundedBitmap, 0, 0, null);

        bitmap.recycle();
        roundedBitmap.recycle();

        return finalBitmap;
    }

    @Override
    public String key() {
        // The key names this transformation and its settings, so Picasso's cache can tell them
        // apart.
        return "blurred_rounded(radius=" + radius + ", blurHeight=" + blurHeight + ")";
    }
}
