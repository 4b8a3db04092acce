/*
 * Picasso transformation that replaces the bottom blurHeight rows of an image with a tinted,
 * blurred band whose lower corners are rounded by radius. transform paints the upper part of the
 * source over white onto a new bitmap the size of the source, then asks blurStrip for the band and
 * draws it beneath. blurStrip takes radius extra rows from above the band, blurs them, clips to a
 * rounded rectangle and then cuts those extra rows off again, which also removes the top rounded
 * corners. The source and the band are recycled after drawing, as Picasso expects of a
 * transformation that returns a new bitmap.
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

public class BlurredBottomTransformation implements Transformation {
    private final Context context;
    /**
     * White anti-aliased fill drawn under each shaped area, so transparent source pixels show as
     * white.
     */
    private final Paint roundPaint;
    /**
     * Corner radius of the band, and also the number of extra rows blurStrip reads above it.
     */
    private int radius;
    /**
     * Height of the blurred band; it must be positive, as Bitmap.createBitmap requires for the
     * final band.
     */
    private int blurHeight;

    public BlurredBottomTransformation(Context context, int radius, int blurHeight) {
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
        // The shader maps the source at the canvas origin, so any shape drawn with this paint
        // shows the source's own pixels inside that shape.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Corner radii of zero make this a plain rectangle over every row above the band.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight() - blurHeight);
        // White is drawn first, then the image on top of it.
        canvas.drawRoundRect(rect, 0, 0, roundPaint);
        canvas.drawRoundRect(rect, 0, 0, paint);

        Bitmap blurStrip = blurStrip(bitmap);
        // Example: a source 1000 pixels tall with blurHeight 200 gets the band at rows 800 to 999.
        canvas.drawBitmap(blurStrip, 0, bitmap.getHeight() - blurHeight, new Paint());

        // The guard keeps recycle from running on a source that is already recycled.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        blurStrip.recycle();

        return output;
    }

    private Bitmap blurStrip(Bitmap image) {
        // The strip is radius rows taller than the band, so the rows that are kept have real image
        // content above them during the blur.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), blurHeight + radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Example: with source height 1000, blurHeight 200 and radius 20, the shift is -780, so
        // source rows 780 to 999 fill the 220-row strip.
        canvas.translate(0, blurHeight - image.getHeight() + radius);
        canvas.drawBitmap(image, 0, 0, null);

        canvas.drawColor(Color.parseColor(context.getString(R.string.blur_trans)));

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.forEach(output);

        // The copy back must come before rs.destroy, since the allocations belong to that context.
        output.copyTo(bitmap);
        rs.destroy();

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // From here the shader reads the blurred strip, not the source.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), blurHeight + radius, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(roundedBitmap);

        RectF rect = new RectF(0, 0, bitmap.getWidth(), blurHeight + radius);
        // Clips the blurred strip to a rounded rectangle over white, leaving transparent pixels
        // outside all four curved corners.
        canvas.drawRoundRect(rect, radius, radius, roundPaint);
        canvas.drawRoundRect(rect, radius, radius, paint);

        final Bitmap finalBitmap = Bitmap.createBitmap(roundedBitmap.getWidth(), blurHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(finalBitmap);
        // Shifting up by radius drops the first radius rows and the top rounded corners with them;
        // with radius 20 and blurHeight 200, rows 20 to 219 of the rounded strip become the
        // 200-row band, so only its bottom corners stay rounded.
        canvas.translate(0, -radius);
        canvas.drawBitmap(roundedBitmap, 0, 0, null);

        // Both intermediates are recycled because only finalBitmap leaves this method.
        bitmap.recycle();
        roundedBitmap.recycle();

        return finalBitmap;
    }

    @Override
    public String key() {
        // The key names this transformation and its parameters, so each variant is cached
        // separately.
        return "BlurredBottomTransformation(radius=" + radius + ", blurHeight=" + blurHeight + ")";
    }
}
