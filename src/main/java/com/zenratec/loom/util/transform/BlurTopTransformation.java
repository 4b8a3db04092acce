/*
 * Picasso transformation that returns only the top height rows of the source, tinted with the
 * blur_trans color and blurred with RenderScript. transform draws the strip from blurTop onto a
 * new bitmap of the source's width and that height. It then recycles the source, as Picasso
 * requires of a transformation that returns a new bitmap.
 */
package com.zenratec.loom.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.zenratec.loom.R;
import com.squareup.picasso.Transformation;

public class BlurTopTransformation implements Transformation {
    private final Context context;
    /**
     * Height in pixels of both the strip and the result, and it must be positive for
     * Bitmap.createBitmap; for example, a 1080x1920 source with height 300 yields a 1080x300
     * bitmap.
     */
    private int height;

    public BlurTopTransformation(Context context, int height) {
        this.context = context;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(blurTop(bitmap), 0, 0, new Paint());
        // output is created just above, so it is never the source, and this branch recycles the
        // source every time.
        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }


    /**
     * Copies the source's top height rows, overlays the tint color, and blurs them at radius 25,
     * the largest ScriptIntrinsicBlur allows.
     */
    private Bitmap blurTop(Bitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(image, 0, 0, null);

        canvas.drawColor(Color.parseColor(context.getString(R.string.blur_trans)));

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(25f);
        // This blurs into a separate output allocation of the same type.
        Allocation output = Allocation.createTyped(rs, input.getType());
        scriptIntrinsicBlur.forEach(output);

        output.copyTo(bitmap);
        // The context is destroyed only after the blurred pixels have been copied into bitmap.
        rs.destroy();

        return bitmap;
    }

    @Override
    public String key() {
        // The key names this transformation and its height, so cached results stay distinct.
        return "blurTop" + height;
    }
}
