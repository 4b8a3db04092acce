package com.zenratec.loom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenratec.loom.R;

/**
 * Image with the date prompt text drawn in the middle
 */

public class TopGradientImage extends AppCompatImageView {
    private Paint paint;

    /**
     * Constructor
     * @param context context
     * @param attrs view attributes
     * @param defStyleAttr view style attributes
     * Creates text color and text size
     */
    public TopGradientImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Constructor
     * @param context context
     * @param attrs view attributes
     */
    public TopGradientImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Constructor
     * @param context context
     */
    public TopGradientImage(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Draws the text in the middle
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The prompt text is re-read and re-measured on every draw.
        String text = getResources().getString(R.string.choose_dates);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Integer halving of the free width, e.g. a 300px canvas and 101px text give x = 99.
        float x = (canvas.getWidth() - bounds.width()) / 2;
        int y = canvas.getHeight();
        // Baseline at (text height + view height) / 2 sits the text's middle near the view's
        // middle, e.g. 200px high, 30px text gives 115.
        canvas.drawText(text, x, (bounds.height() + y) / 2, paint);
    }

    /**
     * Creates text color and text size
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_date_create_itinerary));
    }
}
