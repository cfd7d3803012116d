/*
 * Builds and draws one month of a calendar as a grid of TextViews: a header row of seven weekday
 * labels, then one cell per day placed by weekday. The month comes from the time given to the
 * constructor. addxingqi must run before addDayViews, because onLayout treats the first seven
 * children as the header and places every later child by its index. Tapping a day highlights it,
 * clears every other cell, and reports year, month and day to the shared OnSelectedDateListener;
 * reset clears the last highlight.
 */
package com.velvatia.errands.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatia.errands.util.CalendarUtil;
import com.velvatia.errands.util.common;

public class CanlendarView extends ViewGroup {

    /**
     * Display width in pixels, read once in the two-argument constructor; onMeasure reports it
     * whatever the parent offers, and each cell is a seventh of it.
     */
    private int width;
    /**
     * Fixed at 210dp, room for seven 30dp rows: the header plus the week rows.
     */
    private int height;

    private String xingqiColor="#464646";

    private String lastMonthDayColor="#464646";
    private int nextMonthDayColor=0x999999;
    /**
     * Any instant inside the month to show; the year, month, day count and first-day offset are
     * all derived from it.
     */
    private long time=0;
    long sysTime;
    /**
     * True when time is in the same year and month as the current time; only then does addDayViews
     * label today's cell.
     */
    private boolean isSystemMonth;

    /**
     * Last tapped day cell, kept so reset can clear its look; it is not set back to null.
     */
    private TextView selectedView;
    private CanlendarViewGoup.OnSelectedDateListener listener;
    public CanlendarView(Context context) {
        super(context);
    }
    /**
     * The context must be an Activity, since the width comes from its window manager through the
     * cast.
     */
    public CanlendarView(Context context,long time, CanlendarViewGoup.OnSelectedDateListener listener){
        super(context);
        sysTime=System.currentTimeMillis();
        this.time=time;
        // Runs after sysTime and time are set, because isSystemMonth reads both.
        isSystemMonth=isSystemMonth();
        this.listener=listener;
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        height=common.Dp2Px(getContext(),210);
    }


    private boolean isSystemMonth(){
        int currentYear=CalendarUtil.getYear(sysTime);
        int currentMonth=CalendarUtil.getMonth(sysTime);

        int year=CalendarUtil.getYear(time);
        int month=CalendarUtil.getMonth(time);

        if(year==currentYear&&month==currentMonth){
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e("--->2", "width = " + getWidth() + ";height = " + getWidth());
        int contentNum = getChildCount();
        // Each child i from 7 on sits in cell i plus the first-day offset, counted left to right,
        // top to bottom. If getWeekOfFirtDay returns 3, day 1 (child 7) gets cell 10, row 1,
        // column 3, and day 5 (child 11) gets cell 14, row 2, column 0.
        int monthWeek = CalendarUtil.getWeekOfFirtDay(time);

        for (int i = 0; i < contentNum; i++) {

            if (i < 7) {
                // Edges use width*i/7 rather than i*(width/7), so the seven columns together reach
                // the full width with no leftover strip.
                this.getChildAt(i).layout(getWidth()*i / 7, 0, (getWidth()*(i+1) / 7), common.Dp2Px(getContext(),30));
            } else {

                int cell = i+monthWeek ;
                int row = cell / 7;
                int column = cell % 7;
                this.getChildAt(i).layout((getWidth()*column / 7), common.Dp2Px(getContext(),30)*row, (getWidth()*(column+1) / 7), common.Dp2Px(getContext(),30)*(row+1));
            }
        }
    }

    public void setLayoutParams(int width, int height) {
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthSpec);
        int widthSpecSize = MeasureSpec.getSize(widthSpec);
        int heightSpecMode = MeasureSpec.getMode(heightSpec);
        int heightSpecSize = MeasureSpec.getSize(heightSpec);
        // The view's own size ignores the specs and uses the fixed display width and 210dp height.
        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(width, height);

    }

    /**
     * Adds the weekday labels starting with Sunday, which take child indexes 0 to 6.
     */
    public void addxingqi() {
        addxingqi("日");
        addxingqi("一");
        addxingqi("二");
        addxingqi("三");
        addxingqi("四");
        addxingqi("五");
        addxingqi("六");

    }

    private void addxingqi(String xingqi) {

        TextView tv = new TextView(getContext());
        tv.setText(xingqi);
        tv.setTextColor(Color.parseColor(xingqiColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp = new LayoutParams(width / 7, common.Dp2Px(getContext(),30));
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        addView(tv);
    }

    /**
     * Adds one cell per day from 1 to the month's last day; in the current month, today's cell
     * shows the word for today instead of its number.
     */
    public void addDayViews() {
        int lastDay=CalendarUtil.getCurrentMonthLastDay(time);
        int currentDay=0;
        if(isSystemMonth){
            currentDay=CalendarUtil.getDayOfMonth(sysTime);
        }
        for (int dayOfMonth = 1; dayOfMonth <=lastDay ; dayOfMonth++) {
            if(isSystemMonth){
                if(dayOfMonth==currentDay){
                    addOneView("今天",dayOfMonth);
                }else{
                    addOneView(dayOfMonth+"",dayOfMonth);
                }
            }else{
                addOneView(dayOfMonth+"",dayOfMonth);
            }

        }

    }
    private void addOneView(String text,int dayOfMonth) {
        Log.e("--->"," child width = "+(width/7));
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.parseColor(lastMonthDayColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp = new LayoutParams(width/7, common.Dp2Px(getContext(),30));
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        // The day number goes in the tag because the visible text may be the today label; the
        // click handler parses the tag, not the text.
        tv.setTag(""+dayOfMonth);
        addView(tv);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedView=(TextView)v;
                // Every child is visited, header labels included: the tapped cell gets the dark
                // background and white text, all others go back to transparent with the default
                // text color.
                for(int i=0;i<getChildCount();i++){
                    if(v==getChildAt(i)){
                        Log.e("--->","view ==CanlendarView.this.getChildAt(i)");
                        getChildAt(i).setBackgroundColor(Color.parseColor("#464646"));
                        ((TextView)getChildAt(i)).setTextColor(Color.parseColor("#ffffff"));
                    }else{
                        getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));
                        ((TextView)getChildAt(i)).setTextColor(Color.parseColor("#464646"));
                    }
                }

                if(listener!=null){
                    Log.e("--->","listener!=null");
                    // Year and month come from this month's time, the day from the tapped cell's
                    // tag.
                    int year=CalendarUtil.getYear(time);
                    int month=CalendarUtil.getMonth(time);
                    int day=Integer.valueOf((String) v.getTag());
                    listener.setTime(year,month,day);
                }else{
                    Log.e("--->","listener==null");
                }

            }
        });
    }

    /**
     * Clears only the look of the last tapped cell; the pager calls it on a month moved off centre
     * after a page turn.
     */
    public void reset(){
        if(selectedView!=null){
            selectedView.setBackgroundColor(Color.parseColor("#00000000"));
            selectedView.setTextColor(Color.parseColor("#464646"));
        }
    }

    private String getMode(int mode) {

        switch (mode) {
            case MeasureSpec.AT_MOST:
                return "AT_MOST";
            case MeasureSpec.EXACTLY:
                return "EXACTLY";
            case MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
        }
        return null;
    }

    /**
     * Consumes every touch that reaches the month itself rather than a day cell.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
