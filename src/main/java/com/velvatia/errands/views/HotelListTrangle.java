/*
 * Draws a filled, anti-aliased blue equilateral triangle, 8dp a side, centred at the top of the
 * view with its point downward.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velvatia.errands.util.common;

public class HotelListTrangle extends View{

    private Paint paint;

    private Path path;

    private int width = 0;

    /**
     * Field initializers run after the View constructor has set the context, so getContext already
     * works here.
     */
    private int trangleWidth = common.Dp2Px(getContext(),8);

    public HotelListTrangle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Log.e("--------","trangleWidth = "+trangleWidth);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#3d7dff"));
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Log.e("--------","width2 = "+width);

        path = new Path();

        //在水平中间绘制一个尖角朝下的三角形
        path.moveTo(width/2-trangleWidth/2,0);
        path.lineTo(width/2+trangleWidth/2,0);
        // The tip's depth is side*sin(60°). With width 100 px and a 16 px side, the corners are
        // (42, 0) and (58, 0) and the tip (50, about 13.86).
        path.lineTo(width/2,(float)Math.sin(Math.PI/3)*trangleWidth);
        path.lineTo(width/2-trangleWidth/2,0);
        canvas.drawPath(path,paint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onDraw centres the triangle on this spec size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        Log.e("--------","width = "+width);
    }
}
