/*
 * Draws the letters A to Z in equal-height cells as a vertical index bar and reports the letter
 * under the finger. A touch sets currentIndex, redraws with that letter highlighted, and calls the
 * OnNavigationListener when the letter changes; an optional tips TextView shows the letter while
 * the finger is down. changeLetter moves the highlight from outside without calling the listener.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvatia.errands.R;

public class LetterView extends View {

    public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private TextView tipsView;
    private Paint letterPaint;
    private int width;
    private int height;
    /**
     * Index of the highlighted letter; starts at 0, so A is highlighted before any touch.
     */
    private int currentIndex;
    private float singleHeight;
    private float baseline;

    public LetterView(Context context) {
        super(context, null);
        inits();
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inits();
    }

    private void inits() {
        letterPaint = new Paint();
        letterPaint.setTextSize(30);
        letterPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes are worked out once on the first draw; width stays non-zero afterwards, so later
        // size changes are not picked up.
        if (width == 0) {
            width = getWidth();
            height = getHeight();

            Paint.FontMetrics metrics = letterPaint.getFontMetrics();

            // Both operands are int, so the division truncates: a height of 790 px gives 30 px
            // cells and leaves the bottom 10 px empty.
            singleHeight = height/ LETTERS.length();

            RectF letterRect = new RectF(0,0,width,singleHeight);
            // metrics.top is negative and metrics.bottom positive, so this centres the glyphs in
            // the first cell; row i adds i cell heights.
            baseline = (letterRect.bottom + letterRect.top - metrics.bottom - metrics.top)/2;
        }

        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = LETTERS.charAt(i)+"";
            float letterWidth = letterPaint.measureText(letter);
            float x = (width - letterWidth)/2;
            if (i == currentIndex) {
                letterPaint.setColor(getResources().getColor(R.color.colorFF5021));
            } else {
                letterPaint.setColor(Color.parseColor("#ffac00"));
            }
            canvas.drawText(letter,x,baseline+i*singleHeight,letterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Truncating division picks the cell: with 30 px cells, y = 95 gives index 3, the letter
        // D.
        int index = (int)(event.getY()/singleHeight);
        if (index >= 0 && index < LETTERS.length()) {
            touchHanlder(event,index);
            // The listener hears a letter only when it differs from the last one, so moving within
            // one cell reports it once.
            if (index != currentIndex) {
                if (index >= LETTERS.length()) {
                    index = LETTERS.length() - 1;
                }
                currentIndex = index;
                invalidate();
                if (navigationListener != null) {
                    navigationListener.onNavigation(LETTERS.charAt(index) + "");
                }
            }
            return true;
        } else {
            if(tipsView!=null)
                tipsView.setVisibility(GONE);
            setBackgroundResource(android.R.color.transparent);
            return true;
        }
    }

    private void touchHanlder(MotionEvent event,int index){

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                 // No break here: down darkens the background, then falls through to the move case
                 // that shows the tip.
                 setBackgroundColor(Color.parseColor("#39000000"));

            case MotionEvent.ACTION_MOVE:
                if(tipsView!=null){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(String.valueOf(LETTERS.charAt(index)));
                }
                break;
            case MotionEvent.ACTION_UP:
            // Up, cancel and every other action clear the background and hide the tip.
            default:
                setBackgroundResource(android.R.color.transparent);
                if(tipsView!=null)
                tipsView.setVisibility(GONE);
                break;
        }
    }

    public OnNavigationListener navigationListener;

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.navigationListener = listener;
    }

    public void changeLetter(char c) {
        if((""+c).equals(LETTERS.charAt(currentIndex))){

            return;
        }
        // Characters outside A to Z and the letter already highlighted change nothing; otherwise
        // the highlight moves and the bar redraws.
        for (int i = 0; i < LETTERS.length(); i++) {
            if (LETTERS.charAt(i) == c) {
                if (i == currentIndex) {
                    return;
                }
                currentIndex = i;
                invalidate();
                return;
            }
        }
    }

    public void setTipsView(TextView tv){
        tipsView = tv;
    }

    public interface OnNavigationListener {

        void onNavigation(String word);
    }
}
