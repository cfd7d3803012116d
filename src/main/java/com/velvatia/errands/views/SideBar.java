/*
 * Draws a vertical index of "#" and the letters A to Z, and turns a touch at any height into the
 * letter shown there. onDraw gives each letter an equal slice of the view height and highlights
 * the index held in choose. dispatchTouchEvent computes that index from the touch y, and only when
 * it changes does it notify the listener, update the optional TextView and redraw. Releasing or
 * cancelling the touch clears the highlight and hides the TextView.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liaoinstan.springview.utils.DensityUtil;
import com.velvatia.errands.R;

public class SideBar extends View {
    //触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    //#和26个字母
    public static String[] letters = {"#", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z",};

    /**
     * Index into letters of the highlighted entry, or -1 when no touch is active.
     */
    private int choose = -1;//选中
    private Paint paint = new Paint();

    /**
     * Optional view that shows the current letter while touching; it is hidden when the touch
     * ends.
     */
    private TextView mTextDialog;

    private Context mContext;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context) {
        super(context);
        this.mContext = context;
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();//获取对应高度
        int width = getWidth();//获取对应宽度
        // Each of the 27 entries gets an equal slice, e.g. a height of 540 gives 20 pixels each.
        int singleHeight = height / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {

            paint.setColor(getResources().getColor(R.color.color01D19F));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            // The paint is set up again for every letter because the reset after drawing clears
            // all of its settings.
            paint.setTextSize(DensityUtil.dip2px(mContext,12));

            // The highlighted letter changes colour and is drawn with fake bold text.
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.green));
                paint.setFakeBoldText(true);
            }
            //x 坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;

            // The baseline sits at the bottom of slice i, so letter 0 is drawn at y =
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Clears the bold and colour so the highlight doesn't carry over to the next letter.
            paint.reset();//重置画笔

            setBackgroundResource(R.drawable.sidebar_background);

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();//点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        final int c = (int) (y / getHeight() * letters.length);//点击y坐标占总高度的比例乘以字母个数即为点击的字母下标
        switch (action) {
            // Lifting the finger, or a parent taking the gesture over, clears the highlight and
            // hides the dialog.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Down and move events land here; staying within one letter's slice sends nothing,
                // so the listener fires once per letter change.
                if (oldChoose != c) {
                    // A touch dragged above or below the view gives an index outside the array and
                    // is ignored, e.g. y = -10 gives a negative index.
                    if (c >= 0 && c < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(letters[c]);
                            mTextDialog.setVisibility(VISIBLE);
                        }

                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        // Consumes every event, so the touch sequence keeps coming to this view.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the letter string from letters, e.g. "A", or "#".
         */
        void onTouchingLetterChanged(String s);

    }

}
