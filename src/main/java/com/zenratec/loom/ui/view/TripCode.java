/*
 * Draws an edit field as six rounded cells, split three and three by a dash, each showing one
 * typed character, with an underline under the active cell. Typing and deleting arrive through
 * onTextChanged, which writes into the characters array at pos and moves pos. Taps on a cell set
 * pos, and onDraw reads both. Cell edges are computed inside onDraw, so touch hit-testing uses the
 * layout from the latest draw.
 */
package com.zenratec.loom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

public class TripCode extends AppCompatEditText {
    private InputMethodManager inputMethodManager;
    /**
     * This is the inset in pixels on every side of a cell, and it is also used as the border
     * stroke width.
     */
    int boxInset = 2;
    /**
     * These widths are in units of cellWidth: a cell is 1, a gap 0.1, and the dash slot 0.5.
     */
    float charWidthRatio = 1;
    float gapRatio = 0.1f;
    float separatorRatio = 0.5f;
    float cellWidth;
    float[] cellLeft = new float[6];
    float[] cellRight = new float[6];

    private Rect textBounds = new Rect();
    /**
     * Holds one slot per cell, where null means empty; getArrayText hands out this same array.
     */
    private Character[] characters = new Character[6];
    /**
     * This is the active cell index, kept in 0 to 5 by onTextChanged, onTouchEvent and
     * selectFirstEmpty.
     */
    int pos = 0;

    Paint borderPaint = new Paint();
    Paint fillPaint = new Paint();
    Paint textPaint = new Paint();

    public TripCode(Context context) {
        super(context);
        initPaints();
    }

    public TripCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TripCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Flips on every onDraw, so the underline shows on alternate redraws.
     */
    private boolean cursorOn = true;

    @Override
    protected void onDraw(Canvas canvas) {
        // Six cells, four gaps and one dash slot give 6 + 0.4 + 0.5 = 6.9 units, so a 690px wide
        // view gets cellWidth 100.
        float cellCount = 6 * charWidthRatio + 4 * gapRatio + separatorRatio;
        cellWidth = this.getWidth() / cellCount;

        float textSize = this.getHeight() * 0.7f;
        textPaint.setTextSize(textSize);
        measureTextInto(textBounds, "0");

        // Shrinks the font one pixel at a time, starting from 70% of the height, until a "0" fits
        // within 65% of a cell, which is 65px for a 100px cell.
        while (textBounds.width() > cellWidth * 0.65) {
            textSize -= 1;
            textPaint.setTextSize(textSize);
            measureTextInto(textBounds, "0");
        }
        textPaint.setTextSize(textSize);

        computeCellPositions();

        // Lay in the cells
        drawCell(canvas, 0);
        drawCell(canvas, 1);
        drawCell(canvas, 2);
        drawDash(canvas, (3 * charWidthRatio + 2 * gapRatio) * cellWidth, (3 * charWidthRatio + 2 * gapRatio + separatorRatio) * cellWidth);
        drawCell(canvas, 3);
        drawCell(canvas, 4);
        drawCell(canvas, 5);
        if (cursorOn) {
            if (pos < 6) {
                drawUnderline(canvas, cellLeft[pos], cellRight[pos]);
            } else {
                drawUnderline(canvas, cellLeft[5], cellRight[5]);
            }
        }
        cursorOn = !cursorOn;
    }

    /**
     * With cellWidth 100 the cells span 0 to 100, 110 to 210, 220 to 320, 370 to 470, 480 to 580
     * and 590 to 690; the dash slot at 320 to 370 takes the place of the gap between the third and
     * fourth cells.
     */
    private void computeCellPositions() {
        cellLeft[0] = 0;
        cellLeft[1] = cellWidth * (charWidthRatio + gapRatio);
        cellLeft[2] = cellWidth * (2 * charWidthRatio + 2 * gapRatio);
        cellLeft[3] = cellWidth * (3 * charWidthRatio + 2 * gapRatio + separatorRatio);
        cellLeft[4] = cellWidth * (4 * charWidthRatio + 3 * gapRatio + separatorRatio);
        cellLeft[5] = cellWidth * (5 * charWidthRatio + 4 * gapRatio + separatorRatio);

        cellRight[0] = cellWidth;
        cellRight[1] = cellWidth * (2 * charWidthRatio + gapRatio);
        cellRight[2] = cellWidth * (3 * charWidthRatio + 2 * gapRatio);
        cellRight[3] = cellWidth * (4 * charWidthRatio + 2 * gapRatio + separatorRatio);
        cellRight[4] = cellWidth * (5 * charWidthRatio + 3 * gapRatio + separatorRatio);
        cellRight[5] = cellWidth * (6 * charWidthRatio + 4 * gapRatio + separatorRatio);
    }

    private void drawUnderline(Canvas canvas, float left, float right) {
        canvas.drawLine(left + cellWidth / 8,
                getHeight() - getHeight() / 8,
                right - cellWidth / 8,
                getHeight() - getHeight() / 8,
                textPaint);
    }

    private void drawCell(Canvas canvas, int pos) {
        // The same rounded box is filled and then stroked, so the border draws over the fill edge.
        RectF box = new RectF(cellLeft[pos] + boxInset, boxInset, cellRight[pos] - boxInset, getHeight() - boxInset);
        fillPaint.setColor(Color.parseColor("#FAFAFA"));
        canvas.drawRoundRect(box, 20, 20, fillPaint);
        canvas.drawRoundRect(box, 20, 20, borderPaint);
        if (characters[pos] != null) {
            String text = String.valueOf(characters[pos]);
            drawCharCentered(box, canvas, text);
        }
    }

    private void drawDash(Canvas canvas, float left, float right) {
        RectF dashBox = new RectF(left, boxInset, right, getHeight() - boxInset);
        Rect dashBounds = measureTextBounds(":");
        // Text align is CENTER, so x is the slot's middle; the baseline sits half the colon's
        // height below the center.
        canvas.drawText("-", dashBox.centerX(), dashBox.centerY() + dashBounds.height() / 2, textPaint);
    }

    private void drawCharCentered(RectF box, Canvas canvas, String text) {
        Rect textBounds = measureTextBounds(text);
        float x = box.centerX();
        float y = box.centerY() + textBounds.height() / 2;
        canvas.drawText(text, x, y, textPaint);
    }

    private Rect measureTextInto(Rect rect, String text) {
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private Rect measureTextBounds(String text) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private void initPaints() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(boxInset);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setColor(Color.BLACK);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#FAFAFA"));

        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // A single inserted character is read from the end of the whole text, not from start, and
        // stored at pos. At pos 5 any further input overwrites the last cell. Changes of other
        // sizes, such as a paste, are ignored.
        if (lengthAfter == 1 && lengthBefore == 0) {
            characters[pos] = text.charAt(text.length() - 1);
            if (pos < 5) {
                pos++;
            }
        } else if (lengthAfter == 0 && lengthBefore == 1) {
            if (characters[pos] != null) {
                characters[pos] = null;
            } else {
                if (pos > 0) {
                    pos--;
                    characters[pos] = null;
                }
            }
        }
    }

    public Character[] getArrayText() {
        // Returns the live array, so changes made by the caller show on the next draw.
        return characters;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN only picks a cell, using strict bounds, so a tap in a gap, in the dash slot,
        // or before the first draw (when all edges are 0) keeps pos. Later actions redraw, take
        // focus and open the keyboard. Returning true consumes every event, so EditText's own
        // cursor handling does not run.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > cellLeft[0] && event.getX() < cellRight[0]) {
                    pos = 0;
                } else if (event.getX() > cellLeft[1] && event.getX() < cellRight[1]) {
                    pos = 1;
                } else if (event.getX() > cellLeft[2] && event.getX() < cellRight[2]) {
                    pos = 2;
                } else if (event.getX() > cellLeft[3] && event.getX() < cellRight[3]) {
                    pos = 3;
                } else if (event.getX() > cellLeft[4] && event.getX() < cellRight[4]) {
                    pos = 4;
                } else if (event.getX() > cellLeft[5] && event.getX() < cellRight[5]) {
                    pos = 5;
                }
                break;
            default:
                invalidate();
                requestFocusFromTouch();
                inputMethodManager.showSoftInput(this, 0);
                break;
        }

        return true;
    }

    public void clearText() {
        // Cells and pos are reset before setText, so a one-character deletion reported by
        // onTextChanged finds cell 0 empty at pos 0 and changes nothing.
        java.util.Arrays.fill(characters, null);
        pos = 0;
        setText("");
        invalidate();
    }

    public void selectFirstEmpty() {
        // If every cell is filled, pos stays where it is and no redraw is requested.
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] == null) {
                pos = i;
                invalidate();
                break;
            }
        }
    }
}
