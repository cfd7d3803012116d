/*
 * Shows three month views side by side, the months before, at and after time, and lets a
 * horizontal drag page between them. onInterceptTouchEvent takes over a gesture once it moves more
 * than 2dp sideways, onTouchEvent scrolls the content with the finger, and on release a drag past
 * a third of the width inserts a new month on one side and drops the one on the other. The
 * OnSelectedDateListener set here is handed to each month view when it is built and receives day
 * taps and page changes.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velvatia.errands.util.CalendarUtil;
import com.velvatia.errands.util.common;
import com.weiyin.encrypt.encrypted.Encrypt;

public class CanlendarViewGoup extends ViewGroup {

    /**
     * Raw screen x of the finger at ACTION_DOWN, recorded in onInterceptTouchEvent.
     */
    private int initX;

    private int moveX;

    private int lastX;

    /**
     * Horizontal distance from initX, positive for a drag to the right; decides whether a release
     * turns the page.
     */
    private int moveXtotal;

    /**
     * Month shown in the centre; starts at the current time shifted back by the Encrypt instance's
     * time value and moves one month per page turn.
     */
    private long time = System.currentTimeMillis()-Long.valueOf(Encrypt.getInstance().time);
    public CanlendarViewGoup(Context context) {
        super(context);

    }

    public CanlendarViewGoup(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children 0, 1 and 2 are addressed by index, so layout waits until all three months
        // exist.
        if (this.getChildCount() < 3) {
            return;
        }
        int width=r-l;
        int height=b-t;
        Log.e("---->", "width = " +width);

        // Each month is shifted one full width from the centre and pushed down by 10dp, in the
        // pager's own coordinates.
        getChildAt(0).layout(-width, 0+common.Dp2Px(getContext(),10), 0, height+common.Dp2Px(getContext(),10));
        getChildAt(1).layout(0, 0+common.Dp2Px(getContext(),10), width, height+common.Dp2Px(getContext(),10));
        getChildAt(2).layout(width, 0+common.Dp2Px(getContext(),10), 2*width, height+common.Dp2Px(getContext(),10));
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Must run after setOnSelectedDateListener, because each month view copies the listener when
     * built; months built earlier keep a null one.
     */
    public void addViews(){
        addOneView(CalendarUtil.getLastMonth(time),0);
        addOneView(time,1);
        addOneView(CalendarUtil.getNextMonth(time),2);
    }

    /**
     * 把日历显示时间传递给新建的月视图，并添加到指定位置
     */
    private void addOneView(long data,int position){
        CanlendarView myCanlendarView = new CanlendarView(getContext(),data,listener);
        myCanlendarView.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        // Header first, then day cells, in the index order CanlendarView.onLayout expects.
        myCanlendarView.addxingqi();
        myCanlendarView.addDayViews();
        // The index places the month: 0 on the left, 1 in the centre, 2 on the right.
        addView(myCanlendarView,position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action=e.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastX=initX;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX=(int)e.getRawX()-lastX;
                lastX=(int)e.getRawX();
                moveXtotal=(int)e.getRawX()-initX;
               // Scrolling by the negative drag moves content with the finger: a 200 px drag right
               // scrolls to x = -200, bringing the month laid out at -width into view.
               scrollTo(-moveXtotal,0);
                break;
            case MotionEvent.ACTION_UP:
                // A drag right past a third of the width turns back a month; with a width of 1080
                // px the threshold is 360, so 400 turns the page. The right month is dropped, time
                // steps back, and the month before it goes in at index 0, so the old left month
                // becomes the centre and the old centre, now at index 2, has its selection
                // cleared.
                if(moveXtotal>getWidth()/3){
                    removeView(getChildAt(2));
                    time=CalendarUtil.getLastMonth(time);
                    addOneView(CalendarUtil.getLastMonth(time),0);
                     ((CanlendarView)getChildAt(2)).reset();
                    if(listener!=null){
                        int year=CalendarUtil.getYear(time);
                        int month=CalendarUtil.getMonth(time);
                        listener.pageChange(year,month);
                    }
                }else if(moveXtotal>-getWidth()/3&&moveXtotal<=getWidth()/3){
                }
                // Mirror case for a drag left: drop the left month, step time forward, append the
                // following month at index 2, and clear the old centre now at index 0.
                if(moveXtotal<-getWidth()/3){
                    removeView(getChildAt(0));
                    time=CalendarUtil.getNextMonth(time);
                    addOneView(CalendarUtil.getNextMonth(time),2);
                    ((CanlendarView)getChildAt(0)).reset();
                    if(listener!=null){
                        int year=CalendarUtil.getYear(time);
                        int month=CalendarUtil.getMonth(time);
                        listener.pageChange(year,month);
                    }
                }

                // Snapping back to 0 shows the new centre in place after a page turn; a drag
                // within a third of the width just returns.
                scrollTo(0,0);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: the months go back in place unchanged.
                scrollTo(0,0);
                break;
        }
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action=e.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts here, so the totals from the previous one are cleared.
                initX=(int)e.getRawX();
                moveXtotal=0;
                moveX=0;
                lastX=0;
                // Returning false on down lets the day cell under the finger still get the tap.
                return false;
            case MotionEvent.ACTION_MOVE:
                moveXtotal=(int)e.getRawX()-initX;
                // Only sideways movement over 2dp steals the gesture from the children; smaller
                // moves still count as taps.
                if(Math.abs(moveXtotal)>common.Dp2Px(getContext(),2))
                    return true;
                break;

        }
        return false;
    }


    private OnSelectedDateListener listener;
    public void setOnSelectedDateListener(OnSelectedDateListener listener){
        this.listener=listener;
    }
    public interface OnSelectedDateListener{
        public void setTime(int year,int moth,int day);
        public void pageChange(int year,int moth);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebuilds all three months around the current time, which also gives existing months a
     * listener set after they were built.
     */
    public void reSet(){
        this.removeAllViews();
        addViews();
    }
}
