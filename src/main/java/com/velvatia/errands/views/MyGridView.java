/*
 * Makes the grid report its full content height instead of a scrolling viewport, so every row
 * shows when it sits inside another scrolling container.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    
    public MyGridView(Context context ,AttributeSet attrs){    
        super(context,attrs);    
    }    
    
    public MyGridView(Context context){    
        super(context);    
    }    
    
    public MyGridView(Context context,AttributeSet attrs,int defStyle){    
            super(context,attrs,defStyle);    
    }    
    
    @Override    
    public void onMeasure(int widthMeasureSpec ,int heightMeasureSpec){    
        // MeasureSpec keeps the size in its low 30 bits, so the largest int is shifted down to fit
        // beside the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);    
        super.onMeasure(widthMeasureSpec ,expandSpec);    
    }    
}
