/*
 * Picasso transformation that center-crops the image to a square, then paints a white disc with
 * the picture drawn as a slightly smaller circle on top. The margin between the two circles leaves
 * a white ring around the avatar.
 */
package com.zenratec.loom.util.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * A round avatar in a white ring, for the large profile pictures.
 */
public class AvatarTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Crops the largest centred square; for a 400x300 source, size is 300, x is 50 and y is 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers all of it; only a
        // distinct source is recycled, as Picasso expects when a new bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;
        // The ring is one fortieth of the side but at least 2 px; a 300 px side gives 7.5 px, and
        // a 60 px side gives 2 px.
        float ringWidth = Math.max(2f, size / 40f);

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        // The full-size white disc goes down first, so the image circle drawn next leaves only the
        // outer band white.
        canvas.drawCircle(radius, radius, radius, ringPaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius - ringWidth, paint);

        // The pixels are already drawn into output, so the square copy can be freed.
        squared.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so each distinct look needs its own key.
        return "avatar";
    }
}
