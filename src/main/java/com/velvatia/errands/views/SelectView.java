/*
 * Draws a horizontal two-handle range slider over five evenly spaced tick dots, and turns the
 * handle positions into a price range from 0 to 5000. The first onDraw measures the canvas, splits
 * its width into five columns and builds the tick and handle circles. Touch events then move the
 * handle picked on ACTION_DOWN, recolour the ticks lying between the handles and report the range
 * through PriceSetlectListener. setPrice and resetPrice move the handles from code, so they rely
 * on the circles that the first draw creates. The handles may cross, so every report orders the
 * two prices by comparing the handle x positions.
 */
package com.velvatia.errands.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvatia.errands.bean.Circle;
import com.velvatia.errands.util.common;

import java.util.ArrayList;

public class SelectView extends View {

    /**
     * Receives selecting on every touch event and selected when the finger lifts or the gesture is
     * cancelled, always with the smaller price first.
     */
    public PriceSetlectListener priceSelect;

    private String activeColor = "#fadc40";//进度线、小圆点颜色
    private String handleColor = "#ffffff";//触点的填充颜色
    /**
     * Colour at the outer ends of the bar, where the two gradients fade into inactiveColor next to
     * the handles.
     */
    private String gradientStartColor = "#ffffff";
    private String inactiveColor = "#f1f1f1";//未激活线/点的颜色
    private int tickRadius = 6;//小圆点半径
    private int handleRadius = 8;//触点内圆半径
    private int centerRadius = 12;//触点外圈半径
    private int barHeight = 4;//进度条高度
    private LinearGradient leftGradient;//左侧渐变
    private LinearGradient rightGradient;//右侧渐变
    /**
     * Makes onDraw measure the canvas and build the circles only once, on the first draw.
     */
    private boolean isFirst = true;
    /**
     * len is one fifth of the canvas width; the ticks sit at the middle of each fifth, so the
     * track runs from len / 2 to len * 4 + len / 2.
     */
    private int width, height, len;

    private int status = -1;//0:拉动左边滑块 1:拉动右边滑块 -1:不操作
    private float changX;//滑动的过程中x轴的偏移量
    private float x = -1;//触点x
    private Context context;
    /**
     * Five tick dots; their colours are rewritten after each touch and by setPrice and resetPrice.
     */
    private ArrayList<Circle> tickCircles;
    /**
     * Index 0 and 1 are the two handles; their circleCenter.x values are the only state that sets
     * the selected prices.
     */
    private ArrayList<Circle> handleCircles;
    private Paint paint;//绘制小圆点和触点
    private Paint leftGradientPaint;//绘制左侧渐变矩形
    private Paint rightGradientPaint;//绘制右侧渐变矩形

    public SelectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setOnPriceSlectLisener(PriceSetlectListener priceSelect) {
        this.priceSelect = priceSelect;
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // The radii and bar height start as raw numbers but are replaced here by pixel values for
        // the screen density.
        tickRadius = common.Dp2Px(context, 6);
        handleRadius = common.Dp2Px(context, 8);
        centerRadius = common.Dp2Px(context, 12);
        barHeight = common.Dp2Px(context, 4);

        leftGradientPaint = new Paint();
        leftGradientPaint.setStyle(Paint.Style.FILL);
        leftGradientPaint.setAntiAlias(true);

        rightGradientPaint = new Paint();
        rightGradientPaint.setStyle(Paint.Style.FILL);
        rightGradientPaint.setAntiAlias(true);
    }

    /**
     * Needs len, so it runs only from the first onDraw; before that both lists are null.
     */
    private void initCircles() {
        tickCircles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Circle circle = new Circle();
            // Tick i is centred in column i, e.g. width 1000 gives len 200 and ticks at x = 100,
            // 300, 500, 700, 900, all on the bar's centre line.
            circle.circleCenter = new Point(len / 2 + len * i, common.Dp2Px(context,10) + centerRadius);
            circle.color = Color.parseColor(activeColor);
            circle.r = tickRadius;
            tickCircles.add(circle);
        }

        handleCircles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                Circle circle = new Circle();
                // The first handle starts on the first tick, which getThePrice maps to 0.
                circle.circleCenter = new Point(len / 2, common.Dp2Px(context,10) + centerRadius);
                circle.color = Color.parseColor(activeColor);
                circle.r = handleRadius;
                handleCircles.add(circle);
            }
            if (i == 1) {
                Circle circle = new Circle();
                // The second handle starts on the last tick, which getThePrice maps to 5000.
                circle.circleCenter = new Point(len / 2 + len * 4, common.Dp2Px(context,10) + centerRadius);
                circle.color = Color.parseColor(activeColor);
                circle.r = handleRadius;
                handleCircles.add(circle);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFirst) {
            isFirst = false;

            width = canvas.getWidth();
            height = canvas.getHeight();
            // Integer division drops any remainder, so up to four pixels at the right edge are
            // left unused.
            len = width / 5;

            initCircles();
        }

        // Order matters: the solid bar goes first, the gradients then cover the parts outside the
        // handles, and the circles are drawn on top of both.
        drawRect(canvas);
        drawGradientRect(canvas);
        drawCircles(canvas);
    }

    //画圆点
    private void drawCircles(Canvas canvas) {
        // Ticks go first so the handles, drawn later and larger, cover any tick they sit on.
        for (int i = 0; i < tickCircles.size(); i++) {
            paint.setColor(tickCircles.get(i).color);
            canvas.drawCircle(tickCircles.get(i).circleCenter.x, tickCircles.get(i).circleCenter.y, tickCircles.get(i).r, paint);
        }
				/*画圆圈*/
        for (int i = 0; i < handleCircles.size(); i++) {
            // Each handle gets a ring of centerRadius in handleColor first; the smaller inner
            // circle drawn in the next loop leaves it visible as a border.
            paint.setColor(Color.parseColor(handleColor));
            canvas.drawCircle(handleCircles.get(i).circleCenter.x, handleCircles.get(i).circleCenter.y, centerRadius, paint);
        }
        for (int i = 0; i < handleCircles.size(); i++) {
            paint.setColor(handleCircles.get(i).color);
            canvas.drawCircle(handleCircles.get(i).circleCenter.x, handleCircles.get(i).circleCenter.y, handleCircles.get(i).r, paint);
        }
    }

    //画矩形
    private void drawRect(Canvas canvas) {
        // Fills the whole track in activeColor; drawGradientRect then paints over everything
        // outside the two handles, leaving only the selected span solid.
        paint.setColor(Color.parseColor(activeColor));
        canvas.drawRect(len / 2, common.Dp2Px(context,10) + centerRadius - barHeight / 2, len / 2 + len * 4, common.Dp2Px(context,10) + centerRadius + barHeight / 2, paint);
    }

    //画开始与结束之间的渐变矩形
    private void drawGradientRect(Canvas canvas) {
        // Whichever handle has the smaller x bounds the left fade, so the drawing stays right when
        // the handles have been dragged past each other.
        if (handleCircles.get(0).circleCenter.x <= handleCircles.get(1).circleCenter.x) {//第一个滑块在左侧
            // The fade runs from the start color at the bar start to the inactive color at the
            // left handle, over the rectangle it fills. MIRROR tiling handles pixels past that span.
            leftGradient = new LinearGradient(len / 2, 0, handleCircles.get(0).circleCenter.x, 0,
                    Color.parseColor(gradientStartColor), Color.parseColor(inactiveColor), Shader.TileMode.MIRROR);
            leftGradientPaint.setShader(leftGradient);
            canvas.drawRect(len / 2, common.Dp2Px(context,10) + centerRadius - barHeight / 2, handleCircles.get(0).circleCenter.x, common.Dp2Px(context,10) + centerRadius + barHeight / 2, leftGradientPaint);

            // Mirrors the left fade: inactiveColor at the right handle blends to
            // gradientStartColor at the end of the track.
            rightGradient = new LinearGradient(handleCircles.get(1).circleCenter.x, 0, len / 2 + len * 4, 0,
                    Color.parseColor(inactiveColor), Color.parseColor(gradientStartColor), Shader.TileMode.MIRROR);
            rightGradientPaint.setShader(rightGradient);
            canvas.drawRect(handleCircles.get(1).circleCenter.x, common.Dp2Px(context,10) + centerRadius - barHeight / 2, len / 2 + len * 4, common.Dp2Px(context,10) + centerRadius + barHeight / 2, rightGradientPaint);
        } else {//两个滑块交换了位置，第二个滑块在左侧
            // Same drawing as the branch above, with the handle roles swapped.
            leftGradient = new LinearGradient(len / 2, 0, handleCircles.get(1).circleCenter.x, 0,
                    Color.parseColor(gradientStartColor), Color.parseColor(inactiveColor), Shader.TileMode.MIRROR);
            leftGradientPaint.setShader(leftGradient);
            canvas.drawRect(len / 2, common.Dp2Px(context,10) + centerRadius - barHeight / 2, handleCircles.get(1).circleCenter.x, common.Dp2Px(context,10) + centerRadius + barHeight / 2, leftGradientPaint);

            rightGradient = new LinearGradient(handleCircles.get(0).circleCenter.x, 0, len / 2 + len * 4, 0,
                    Color.parseColor(inactiveColor), Color.parseColor(gradientStartColor), Shader.TileMode.MIRROR);
            rightGradientPaint.setShader(rightGradient);
            canvas.drawRect(handleCircles.get(0).circleCenter.x, common.Dp2Px(context,10) + centerRadius - barHeight / 2, len / 2 + len * 4, common.Dp2Px(context,10) + centerRadius + barHeight / 2, rightGradientPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return value of the superclass call is ignored; this view always consumes the event.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch is taken in view coordinates, as the handle positions are.
                x = event.getX();
                // A press grabs a handle if it lands within half a column of its centre; when both
                // handles are in range, the second check wins and status becomes 1.
                if (x < handleCircles.get(0).circleCenter.x + len / 2 && x > handleCircles.get(0).circleCenter.x - len / 2) {
                    status = 0;
                }
                if (x < handleCircles.get(1).circleCenter.x + len / 2 && x > handleCircles.get(1).circleCenter.x - len / 2) {
                    status = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping status to -1 stops any later move events from dragging a handle until
                // the next press.
                status = -1;
                if (priceSelect != null) {
                    if (handleCircles.get(0).circleCenter.x <= handleCircles.get(1).circleCenter.x) {
                        priceSelect.selected(getThePrice(handleCircles.get(0).circleCenter.x), getThePrice(handleCircles.get(1).circleCenter.x));
                    } else {
                        priceSelect.selected(getThePrice(handleCircles.get(1).circleCenter.x), getThePrice(handleCircles.get(0).circleCenter.x));
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags by the change since the last event instead of jumping to the finger, so
                // grabbing off-centre doesn't snap the handle.
                changX = event.getX() - x;
                x = event.getX();
                if (changX != 0 && status == 0) {
                    // Clamps the handle to the track, between the first tick at len / 2 and the
                    // last at len * 4 + len / 2.
                    if (handleCircles.get(0).circleCenter.x + changX <= len / 2) {
                        handleCircles.get(0).circleCenter.x = len / 2;
                    } else if (handleCircles.get(0).circleCenter.x + changX > len / 2 && handleCircles.get(0).circleCenter.x + changX < len * 4 + len / 2) {
                        handleCircles.get(0).circleCenter.x = (int) (handleCircles.get(0).circleCenter.x + changX);
                    } else {
                        handleCircles.get(0).circleCenter.x = len * 4 + len / 2;
                    }
                }
                if (changX != 0 && status == 1) {
                    if (handleCircles.get(1).circleCenter.x + changX <= len / 2) {
                        handleCircles.get(1).circleCenter.x = len / 2;
                    } else if (handleCircles.get(1).circleCenter.x + changX > len / 2 && handleCircles.get(1).circleCenter.x + changX < len * 4 + len / 2) {
                        handleCircles.get(1).circleCenter.x = (int) (handleCircles.get(1).circleCenter.x + changX);
                    } else {
                        handleCircles.get(1).circleCenter.x = len * 4 + len / 2;
                    }
                }
                break;
        }
        // Runs after every event type. A tick turns active only when it lies strictly between the
        // handles, so ticks under a handle or outside the range become inactive.
        for (int i = 0; i < tickCircles.size(); i++) {
            if (handleCircles.get(0).circleCenter.x < handleCircles.get(1).circleCenter.x) {
                if (tickCircles.get(i).circleCenter.x > handleCircles.get(0).circleCenter.x && tickCircles.get(i).circleCenter.x < handleCircles.get(1).circleCenter.x) {
                    tickCircles.get(i).color = Color.parseColor(activeColor);
                } else {
                    tickCircles.get(i).color = Color.parseColor(inactiveColor);
                }
            } else {
                if (tickCircles.get(i).circleCenter.x > handleCircles.get(1).circleCenter.x && tickCircles.get(i).circleCenter.x < handleCircles.get(0).circleCenter.x) {
                    tickCircles.get(i).color = Color.parseColor(activeColor);
                } else {
                    tickCircles.get(i).color = Color.parseColor(inactiveColor);
                }
            }
        }
        // Reports the live range on every event, including the press and the release, always with
        // the smaller price first.
        if (priceSelect != null) {
            if (handleCircles.get(0).circleCenter.x <= handleCircles.get(1).circleCenter.x) {
                priceSelect.selecting(getThePrice(handleCircles.get(0).circleCenter.x), getThePrice(handleCircles.get(1).circleCenter.x));
            } else {
                priceSelect.selecting(getThePrice(handleCircles.get(1).circleCenter.x), getThePrice(handleCircles.get(0).circleCenter.x));
            }
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to the view.
        return true;
    }

    //根据滑块所在位置计算并返回一个价格
    private int getThePrice(int x) {
        // Maps x piecewise between ticks: 0 to 500 and 500 to 1000 over the first two columns,
        // then 1000 to 3000 and 3000 to 5000, e.g. with len 200, x = 400 gives (400 - 300) * 500 /
        // 200 + 500 = 750, and x = 800 gives 4000.
        if (x <= len / 2) {
            return 0;
        } else if (x > len / 2 && x < len / 2 + len) {
            return (x - len / 2) * 500 / len;
        } else if (x >= len / 2 + len && x < len * 2 + len / 2) {
            return (x - (len / 2 + len)) * 500 / len + 500;
        } else if (x >= len * 2 + len / 2 && x < len * 3 + len / 2) {
            return (x - (len * 2 + len / 2)) * 2000 / len + 1000;
        } else if (x >= len * 3 + len / 2 && x < len * 4 + len / 2) {
            return (x - (len * 3 + len / 2)) * 2000 / len + 3000;
        } else {
            return 5000;
        }
    }

    //复位
    public void resetPrice() {
        // Puts the handles back on the first and last ticks with new Point objects and marks all
        // ticks active, the same state initCircles creates.
        handleCircles.get(0).circleCenter = new Point(len / 2, common.Dp2Px(context,10) + centerRadius);
        handleCircles.get(1).circleCenter = new Point(len / 2 + len * 4, common.Dp2Px(context,10) + centerRadius);
        for (int i = 0; i < tickCircles.size(); i++) {
            tickCircles.get(i).color = Color.parseColor(activeColor);
        }
        invalidate();
    }

    //设置价格
    public void setPrice(int startPrice, int endPrice) {
        // The prices need not be ordered; the tick recolouring and later reports work out which
        // handle is on the left.
        handleCircles.get(0).circleCenter.x = priceToX(startPrice);
        handleCircles.get(1).circleCenter.x = priceToX(endPrice);
        // Same tick colouring rule as after a touch: active only strictly between the handles.
        for (int i = 0; i < tickCircles.size(); i++) {
            if (handleCircles.get(0).circleCenter.x < handleCircles.get(1).circleCenter.x) {
                if (tickCircles.get(i).circleCenter.x > handleCircles.get(0).circleCenter.x && tickCircles.get(i).circleCenter.x < handleCircles.get(1).circleCenter.x) {
                    tickCircles.get(i).color = Color.parseColor(activeColor);
                } else {
                    tickCircles.get(i).color = Color.parseColor(inactiveColor);
                }
            } else {
                if (tickCircles.get(i).circleCenter.x > handleCircles.get(1).circleCenter.x && tickCircles.get(i).circleCenter.x < handleCircles.get(0).circleCenter.x) {
                    tickCircles.get(i).color = Color.parseColor(activeColor);
                } else {
                    tickCircles.get(i).color = Color.parseColor(inactiveColor);
                }
            }
        }
        invalidate();
    }

    /**
     * Inverse of getThePrice, e.g. with len 200, price 750 gives 100 + 200 + 250 * 200 / 500 =
     * 400. Any price of 3000 or more uses the last span, and 5000 lands on the last tick at 900.
     */
    private int priceToX(int price) {
        if (price >= 0 && price < 500) {
            return len / 2 + price * len / 500;
        } else if (price >= 500 && price < 1000) {
            return len / 2 + len + (price - 500) * len / 500;
        } else if (price >= 1000 && price < 3000) {
            return len / 2 + len * 2 + (price - 1000) * len / 2000;
        } else {
            return len / 2 + len * 3 + (price - 3000) * len / 2000;
        }
    }

    public interface PriceSetlectListener {
        /**
         * Called once per release or cancel with the final range.
         */
        void selected(int startPrice, int endPrice);

        /**
         * Called on every touch event while the range may be changing.
         */
        void selecting(int startPrice, int endPrice);
    }
}
