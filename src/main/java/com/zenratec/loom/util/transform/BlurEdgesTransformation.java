/*
 * Picasso transformation that builds a new bitmap, the same size as the source, from two tinted,
 * blurred bands taken from the top and bottom of the source. transform asks blurTop and blurBottom
 * for the two strips. Each strip copies its rows from the source, paints the blur_trans color over
 * them and runs a RenderScript blur. transform then draws the top strip at the origin and the
 * bottom strip margin pixels above the bottom edge. The source and both strips are recycled once
 * their pixels are on the output, as Picasso expects of a transformation that returns a new
 * bitmap.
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

public class BlurEdgesTransformation implements Transformation {
    private final Context context;
    private int radius;
    /**
     * Gap in pixels left between the bottom strip and the output's bottom edge.
     */
    private int margin;
    /**
     * Height in pixels of the top strip; it must be positive, since Bitmap.createBitmap rejects a
     * zero or negative height.
     */
    private int topHeight;
    /**
     * Height in pixels of the bottom strip; it must be positive for the same reason as topHeight.
     */
    private int bottomHeight;

    public BlurEdgesTransformation(Context context, int radius, int margin, int topHeight, int bottomHeight) {
        this.context = context;
        this.radius = radius;
        this.margin = margin;
        this.topHeight = topHeight;
        this.bottomHeight = bottomHeight;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // A new ARGB_8888 bitmap starts fully transparent, so any area the two strips do not cover
        // stays transparent in the result.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Bitmap blurTop = blurTop(bitmap);
        // The top strip holds source rows 0 to topHeight - 1, so it goes back at the origin.
        canvas.drawBitmap(blurTop, 0, 0, new Paint());

        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new RectF(margin, margin + topHeight, bitmap.getWidth() - margin, bitmap.getHeight() - margin - bottomHeight), clearPaint);

        Bitmap blurBottom = blurBottom(bitmap);
        // Example: with height 1000, margin 16 and bottomHeight 200, the strip's top lands at y
        // 784, so it covers rows 784 to 983 and the last 16 rows stay empty.
        canvas.drawBitmap(blurBottom, 0, bitmap.getHeight() - margin - bottomHeight, new Paint());

        // The source is recycled only after both strips have been read from it.
        bitmap.recycle();
        blurTop.recycle();
        blurBottom.recycle();

        return output;
    }

    /**
     * Crops the top topHeight rows of image, tints and blurs them, and returns them as a new
     * bitmap that the caller must recycle.
     */
    private Bitmap blurTop(Bitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), topHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is only topHeight tall, so drawing at the origin clips away every source row
        // below it.
        canvas.drawBitmap(image, 0, 0, null);

        // drawColor blends source-over, so the resource color is laid over the copied pixels and
        // becomes part of what the blur mixes.
        canvas.drawColor(Color.parseColor(context.getString(R.string.blur_trans)));

        // A fresh RenderScript context is made on each call and destroyed once the pixels are
        // copied back.
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        scriptIntrinsicBlur.setRadius(25f);
        // This blurs into a separate output allocation, like blurBottom.
        scriptIntrinsicBlur.forEach(output);

        // The copy back must come before rs.destroy, since both allocations belong to that
        // context.
        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

    /**
     * Follows the same steps as blurTop, but for the last bottomHeight rows of image.
     */
    private Bitmap blurBottom(Bitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing up so the source's last bottomHeight rows land in the strip; with an
        // image height of 1000 and bottomHeight 200, the shift is -800, mapping rows 800 to 999
        // onto 0 to 199.
        canvas.translate(0, bottomHeight - image.getHeight());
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

        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

    @Override
    public String key() {
        // The key names this transformation and all of its parameters.
        return "blurEdges(radius=" + radius + ", margin=" + margin + ", top=" + topHeight
                + ", bottom=" + bottomHeight + ")";
    }
}
