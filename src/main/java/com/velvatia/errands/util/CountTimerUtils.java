/*
 * Counts down with Android's CountDownTimer and reports the time left as days, hours, minutes and
 * seconds to one listener. startTimer cancels any running timer before creating a new one. Each
 * tick splits the remaining milliseconds into the four fields, and finishing reports -1 in all
 * four.
 */
package com.velvatia.errands.util;

import android.os.CountDownTimer;

/**
 * 倒计时工具，基于CountDownTimer
 */

public class CountTimerUtils
{

    private CountDownTimer timer;
    //回调
    private OnCountTimeListener timeListener;


    /**
     * Last values computed in onTick; written only there.
     */
    private int day, hour, minute, second;

    /**
     * 开启倒计时
     */
    public void startTimer(long time, long countDownInterval) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //加到总时长上的毫秒数
        final Integer scost = 100;
        //从间隔中减去的毫秒数
        final Integer tempSCost = 500;

        // Example: startTimer(60000, 1000) builds a timer of 60100 ms ticking every 500 ms, so the
        // listener is called about twice per displayed second; an interval of 500 or less gives a
        // tick interval of zero or below.
        timer = new CountDownTimer(time+scost, countDownInterval-tempSCost) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeListener != null) {
                    final Integer millisPerSecond = 1000;//每秒毫秒数
                    final Integer minutes = millisPerSecond * 60;//每分钟毫秒数
                    final Integer hours = minutes * 60;//每小时毫秒数
                    final Integer days = hours * 24;//每天毫秒数

                    // Example: 90061000 ms left gives 1 day (86400000), leaving 3661000 ms, which
                    // is 1 hour, 1 minute and 1 second.
                    day = (int) (millisUntilFinished / days);
                    hour = (int) ((millisUntilFinished - day * days) / hours);
                    minute = (int) ((millisUntilFinished - day * days - hour * hours) / minutes);
                    second = (int) ((millisUntilFinished - day * days - hour * hours - minute * minutes) / millisPerSecond);

                    timeListener.onTime(day, hour, minute, second);
                }
            }

            @Override
            public void onFinish() {
                if (timeListener != null) {
                    timeListener.onTime(-1, -1, -1, -1);

                }

            }
        };
        timer.start();
    }

    /**
     * 取消计时
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface OnCountTimeListener {
        /**
         *
         * @param day     天数
         * @param hour    小时
         * @param minute  分钟数
         * @param second  秒
         */
        void onTime(int day, int hour, int minute, int second);
    }

    public void setOnCountTimeListener(OnCountTimeListener l) {
        this.timeListener = l;
    }


}
