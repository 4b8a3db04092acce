/*
 * Picasso transformation that shrinks an image to fit a box derived from the screen size and
 * centers it on a white rectangle with a drop shadow. The constructor sizes the box and the shadow
 * from the screen and prepares the shadowed white paint. transform scales the source by its larger
 * ratio to the box, builds an output larger than the box, draws the framed rectangle and then the
 * scaled image over it. The source and the scaled copy are recycled before the output is returned.
 */
package com.zenratec.loom.util.transform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppUtils;
import com.squareup.picasso.Transformation;

public class ShadowFrameTransformation implements Transformation {
    /**
     * White fill with a shadow layer in the blur_trans color.
     */
    private final Paint paint;
    private Context context;
    private int targetWidth;
    private int targetHeight;
    private int shadowRadius;
    private int shadowOffset;

    /**
     * context must be an Activity, since it is cast to one for the screen-size calls; any other
     * Context throws ClassCastException.
     */
    public ShadowFrameTransformation(Context context) {
        this.context = context;
        // Example: if AppUtils reports a 1080x1920 screen, the box is 720 wide and 1920 / 3 / 6 =
        // 106 tall, the offset is 21 and the shadow radius is 35.
        targetWidth = (int) (AppUtils.getScreenWidth((Activity) context) / 1.5);
        targetHeight = (int) (AppUtils.getScreenHeight((Activity) context) / 3.0 / 6.0);
        shadowOffset = targetHeight / 5;
        shadowRadius = targetHeight / 3;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // The shadow blur is half the shadow radius in integer division, 17 for a radius of 35,
        // with zero x and y offset.
        paint.setShadowLayer(shadowRadius / 2, 0, 0, Color.parseColor(context.getString(R.string.blur_trans)));
        paint.setColor(Color.WHITE);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Dividing by the larger of the two ratios fits the scaled image inside the box while
        // keeping its aspect ratio; a 1440x200 source against a 720x106 box gives ratios 2.0 and
        // about 1.89, so it is scaled by 2.0 to 720x100.
        float ratioX = bitmap.getWidth() / (float) targetWidth;
        float ratioY = bitmap.getHeight() / (float) targetHeight;

        Bitmap target = null;

        if (ratioX > ratioY) {
            Bitmap mediumBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratioX), (int) (bitmap.getHeight() / ratioX), false);
            target = mediumBitmap;
        } else {
            Bitmap mediumBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratioY), (int) (bitmap.getHeight() / ratioY), false);
            target = mediumBitmap;
        }


        Bitmap output;
        if (target != null) {
            if (target.getWidth() < targetWidth) {
                // The output is wider than the image by three quarters of the box height plus the
                // offset and the shadow radius; with the numbers above that is 720 + 79 + 21 + 35
                // = 855 wide and 106 + 21 + 35 = 162 tall.
                output = Bitmap.createBitmap(target.getWidth() + (targetHeight * 3 / 4) + shadowOffset + shadowRadius, targetHeight + shadowOffset + shadowRadius, Bitmap.Config.ARGB_8888);
            } else {
                output = Bitmap.createBitmap(target.getWidth() + (targetHeight * 3 / 4) + shadowOffset + shadowRadius, targetHeight + shadowOffset + shadowRadius, Bitmap.Config.ARGB_8888);
            }
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth() + (targetHeight * 3 / 4) + shadowOffset + shadowRadius, targetHeight + shadowOffset + shadowRadius, Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(output);
        // The white rectangle is inset by half the shadow radius on three sides so the shadow has
        // room to show; with the numbers above it spans 17,17 to 838,144.
        RectF rect = new RectF(shadowRadius / 2, shadowRadius / 2, output.getWidth() - shadowRadius / 2, targetHeight + shadowOffset + shadowRadius / 2);
        canvas.drawRoundRect(rect, 0, 0, paint);
        if (target != null) {
            // The image is centered in the whole output, which puts it at (855 - 720) / 2 = 67 and
            // (162 - 100) / 2 = 31 in the example.
            canvas.drawBitmap(target,
                    (output.getWidth() - target.getWidth()) / 2,
                    (output.getHeight() - target.getHeight()) / 2,
                    null);
        } else {
            canvas.drawBitmap(bitmap,
                    (output.getWidth() - bitmap.getWidth()) / 2,
                    (output.getHeight() - bitmap.getHeight()) / 2,
                    null);
        }
        // Picasso expects the source to be recycled when a new bitmap is returned, and the scaled
        // copy was needed only for drawing.
        bitmap.recycle();
        if (target != null) {
            target.recycle();
        }
        return output;
    }

    /**
     * The key names this transformation and its size, so Picasso's cache can tell its results
     * from those of the other transformations in this package.
     */
    @Override
    public String key() {
        return "ShadowFrameTransformation(width=" + targetWidth + ", height=" + targetHeight + ")";
    }
}
