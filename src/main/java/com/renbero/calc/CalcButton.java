/*
 * Draws a calculator key that shows up to three labels (left, right and center) with its own
 * colors and typeface on top of the normal button drawing. Constructors all funnel into init,
 * which builds the paints and rectangles once and reads the optional XML attributes; onDraw then
 * recomputes text sizes and positions from the current width and height on every pass. The adjust
 * helpers write the shared position fractions and paint sizes that onDraw reads right afterwards,
 * so they must run before the drawText calls. Setters for the labels request a redraw so the new
 * text appears.
 */
package com.renbero.calc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class CalcButton extends Button {

    /**
     * Asset font name handed to FontCache; the resulting typeface is applied both to the button
     * text and to the three label paints.
     */
    private static final String CUSTOM_FONT_NAME = "smwtnr.ttf";

    private Typeface mTypeface;

    private static final int DEFAULT_COLOR_LEFT = Color.parseColor("#afe288");
    private static final int DEFAULT_COLOR_RIGHT = Color.parseColor("#ffbcbc");
    private static final int DEFAULT_COLOR_CENTER = Color.parseColor("#efeaea");
    private int mColorLeft = DEFAULT_COLOR_LEFT;
    private int mColorRight = DEFAULT_COLOR_RIGHT;
    private int mColorCenter= DEFAULT_COLOR_CENTER;
    private String mTextLeft, mTextRight, mTextCenter;

    /**
     * Display switches read from XML in init; without attributes all three stay false, so only the
     * three labels are drawn.
     */
    private boolean mShowRect = false;
    private boolean mShowUnique;
    private boolean mShowCanvasBackground;

    private Rect mRectLeft, mRectRight, mRectCenter;
    private Rect mBackground, mBackBorderLeft, mBackBorderRight, mBackBorderBotton, mBackBorderTop;
    /**
     * Label anchor points as fractions of width (x) and height (y); ajustLR rewrites them on each
     * draw, so these start values only matter before the first adjustment.
     */
    private float mL_x = 0.26F, mR_x = 0.76F, mRL_y = 0.5F, mM_y = 0.85F;
    private float mCanvasBackBorderSize;

    private Paint mPaintCenter, mPaintLeft, mPaintRight, mPaintBorder, mPaintBBotton;

    private TypedArray mTypedArray;
    private int mColorBorder;

    public CalcButton(Context context) {
        super(context);
        init(null);
    }

    public CalcButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CalcButton(Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CalcButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * attrs may be null (code-created button); paints and rectangles are built before the early
     * return so onDraw never meets null paints, but the label texts are then only set through the
     * setters.
     */
    private void init(@Nullable AttributeSet attrs) {
        mTypeface = FontCache.get(CUSTOM_FONT_NAME, getContext());
        setTypeface(mTypeface);
        mPaintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);

        mRectLeft = new Rect();
        mRectRight = new Rect();
        mRectCenter = new Rect();
        mBackground = new Rect();
        mBackBorderLeft = new Rect();
        mBackBorderRight = new Rect();
        mBackBorderTop = new Rect();
        mBackBorderBotton = new Rect();

        mPaintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);


        mPaintRight.setTypeface(mTypeface);
        mPaintLeft.setTypeface(mTypeface);
        mPaintCenter.setTypeface(mTypeface);

        mPaintRight.setColor(DEFAULT_COLOR_RIGHT);
        mPaintLeft.setColor(DEFAULT_COLOR_LEFT);
        mPaintCenter.setColor(DEFAULT_COLOR_CENTER);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintLeft.setTextAlign(Paint.Align.CENTER);
        mPaintRight.setTextAlign(Paint.Align.CENTER);

        if (attrs == null)
            return;

        mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CalcButton);

        // Indices into the CalcButton styleable array
        mColorLeft = mTypedArray.getColor(R.styleable.CalcButton_calcColorLeft, DEFAULT_COLOR_LEFT);
        mColorRight = mTypedArray.getColor(R.styleable.CalcButton_calcColorRight, DEFAULT_COLOR_RIGHT);
        mColorCenter = mTypedArray.getColor(R.styleable.CalcButton_calcColorCenter, DEFAULT_COLOR_CENTER);

        mColorBorder = mTypedArray.getColor(R.styleable.CalcButton_calcColorCenter, DEFAULT_COLOR_CENTER);

        mPaintLeft.setColor(mColorLeft);
        mPaintRight.setColor(mColorRight);
        mPaintCenter.setColor(mColorCenter);

        // An absent label attribute falls back to a string resource, so after this block none of
        // the three texts is null when attributes were supplied.
        mTextLeft = mTypedArray.getString(R.styleable.CalcButton_calcTextLeft);
        if (mTextLeft == null) {
            mTextLeft = getResources().getString(R.string.tan);
        }
        mTextRight = mTypedArray.getString(R.styleable.CalcButton_calcTextRight);
        if (mTextRight == null) {
            mTextRight = getResources().getString(R.string.cos);
        }
        mTextCenter = mTypedArray.getString(R.styleable.CalcButton_calcTextCenter);
        if (mTextCenter == null) {
            mTextCenter = getResources().getString(R.string.sin);
        }

        mShowRect =  mTypedArray.getBoolean(R.styleable.CalcButton_calcShowRect, false);
        mShowCanvasBackground = mTypedArray.getBoolean(R.styleable.CalcButton_calcShowCanvasBackground, false);
        if (mShowCanvasBackground) {
            // Border size and color are only read when the canvas background is enabled;
            // getDimension returns pixels, defaulting to 5 if the attribute is missing.
            mCanvasBackBorderSize = mTypedArray.getDimension(R.styleable.CalcButton_calcCanvasBorderSize, 5);
            mColorBorder = mTypedArray.getColor(R.styleable.CalcButton_calcCanvasBorderColor, 0);
        }

        mShowUnique =  mTypedArray.getBoolean(R.styleable.CalcButton_calcShowUnique, false);

        // The TypedArray must be recycled once all reads are done; it cannot be read after this.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw (Canvas canvas) {

        super.onDraw(canvas);

        // Colors are reset at the start of each pass because the rect branch below switches the
        // paints to black for the text; without this the next pass would fill the rects black.
        mPaintCenter.setColor(mColorCenter);
        mPaintRight.setColor(mColorRight);
        mPaintLeft.setColor(mColorLeft);

        if (mShowCanvasBackground) {
            DrawBackground((int)mCanvasBackBorderSize, canvas, mColorBorder);
        }

        if (mShowRect) {
            // The top two fifths are split into left and right halves and the lower three fifths
            // hold the center; e.g. height 60 gives a split line at y=24.
            mRectCenter.set(0,getHeight()*2/5, getWidth(), getHeight());
            canvas.drawRect(mRectCenter, mPaintCenter);
            // After filling its rect each paint turns black, so the labels drawn later with the
            // same paints are black on the colored areas.
            mPaintCenter.setColor(Color.BLACK);

            mRectLeft.set(0,0,getWidth()/2, getHeight()*2/5);
            canvas.drawRect(mRectLeft, mPaintLeft);
            mPaintLeft.setColor(Color.BLACK);

            mRectRight.set(getWidth()/2,0,getWidth(), getHeight()*2/5);
            canvas.drawRect(mRectRight, mPaintRight);
            mPaintRight.setColor(Color.BLACK);
        }


        // Unique mode draws only the center label; the left and right texts are ignored.
        if (mShowUnique) {
            ajustUnique();
            canvas.drawText(mTextCenter, getWidth() * 0.5F, getHeight() * 0.7F,
                    mPaintCenter);
        } else {
            ajustLR();
            ajustM();
            canvas.drawText(mTextLeft, getWidth() * mL_x, getHeight() * mRL_y,
                    mPaintLeft);
            canvas.drawText(mTextRight, getWidth() * mR_x, getHeight() * mRL_y,
                    mPaintRight);
            canvas.drawText(mTextCenter, getWidth() * 0.5F, getHeight() * 0.7F,
                    mPaintCenter);
        }
    }

    /**
     * Picks text size by aspect ratio: e.g. a 100x60 button has ratio 1.67, so both labels get
     * size 60*0.45=27 and are drawn at x=26 and x=74, y=30. Left runs before right and both write
     * mRL_y, so for ratios below 1.52 the right block's 0.55 is what both labels use.
     */
    private void ajustLR() {
        //left-right test
        if (!mTextLeft.equals("")) {
            if ((float) getWidth() / getHeight() < 1.52F) {
                mPaintLeft.setTextSize(getWidth() * 0.25F);
                mL_x = 0.26F; mRL_y = 0.5F;
            } else {
                mRL_y = 0.5F;
                if ((float) getWidth() / getHeight() < 3.19F) {
                    mPaintLeft.setTextSize(getHeight() * 0.45F);
                    mL_x = 0.26F;
                }
                else {
                    mPaintLeft.setTextSize(getHeight() * 0.62F);
                    mL_x = 0.2F;
                }
            }
        }
        if (!mTextRight.equals("")) {
            if ((float) getWidth() / getHeight() < 1.52F) {
                mPaintRight.setTextSize(getWidth() * 0.25F);
                mR_x = 0.74F; mRL_y = 0.55F;
            } else if ((float) getWidth() / getHeight() < 3.19F){
                mPaintRight.setTextSize(getHeight() * 0.45F);
                mR_x =  0.74F;
                mRL_y = 0.5F;
            } else {
                mPaintRight.setTextSize(getHeight() * 0.62F);
                mR_x = 0.8F; mRL_y = 0.5F;
            }
        }

    }

    /**
     * For a 100x60 button the center text first gets 39 then, with ratio below 3.19, 37.2, and is
     * drawn centered at (50, 42); a taller-than-wide button uses 62% of the width instead.
     */
    private void ajustM() {
        if (!mPaintCenter.equals("")) {
            if (this.getHeight() > this.getWidth())
                mPaintCenter.setTextSize(getWidth() * 0.62F);
            else {
                mPaintCenter.setTextSize(getHeight() * 0.65F);
                if ((float) getWidth() / getHeight() < 3.19F)
                    mPaintCenter.setTextSize(getHeight() * 0.62F);
                else
                    mPaintCenter.setTextSize(getHeight() * 0.65F);
            }
        }
    }

    /**
     * Sizes the lone center label to 62% of the height, or 65% of the width when the button is
     * taller than wide.
     */
    private void ajustUnique() {
        mPaintCenter.setTextSize(getHeight() * 0.62F);
        if (!mPaintCenter.equals("")) {
            if (this.getHeight() > this.getWidth())
                mPaintCenter.setTextSize(getWidth() * 0.65F);
        }
    }

    /**
     * Paints four strips of thickness border along the bottom, top, right and left edges over the
     * normal button drawing; the inner area is left untouched.
     */
    private void DrawBackground(int border, Canvas canvas, int color) {
        mBackground.set(0,0,getWidth(),getHeight());
        mBackBorderBotton.set(0, getHeight()-border,getWidth(), getHeight());
        mBackBorderTop.set(0, 0, getWidth(), border);
        mBackBorderRight.set(getWidth()-border, 0, getWidth(), getHeight());
        mBackBorderLeft.set(0, 0, border, getHeight());

        mPaintBorder.setColor(color);

        canvas.drawRect(mBackBorderBotton, mPaintBorder);
        canvas.drawRect(mBackBorderTop, mPaintBorder);
        canvas.drawRect(mBackBorderRight, mPaintBorder);
        canvas.drawRect(mBackBorderLeft, mPaintBorder);
    }

    public String getmTextLeft() {
        return mTextLeft;
    }

    /**
     * postInvalidate schedules a redraw and can be called off the UI thread; the same holds for
     * the other two label setters.
     */
    public void setmTextLeft(String mTextLeft) {
        this.mTextLeft = mTextLeft;
        postInvalidate();
    }

    public String getmTextRight() {
        return mTextRight;
    }

    public void setmTextRight(String mTextRight) {
        this.mTextRight = mTextRight;
        postInvalidate();
    }

    public String getmTextCenter() {
        return mTextCenter;
    }

    public void setmTextCenter(String mTextCenter) {
        this.mTextCenter = mTextCenter;
        postInvalidate();
    }


}
