/*
 * Runs a countdown on an Android Handler. start fixes the end time and posts a message, and each
 * handled message runs tick, which calls onTick once per interval and onFinish once the end time
 * passes. Timing uses elapsedRealtime, so wall-clock changes do not shift it. stop removes pending
 * messages, and the finished flag, once set, makes further messages do nothing.
 */
package com.velvabex.app.fitness.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown Timer
 */
public class CountdownTimer {

    /**
     * {@link Handler} callback message
     */
    private static final int MSG = 1;
    private static final int MSG_TIME_UP = 2;

    private Handler handler;
    private OnTickListener listener;
    /**
     * {@link #start() start} 时间
     */
    private long totalTime = -1;
    private long remainingTime;
    /**
     * 实际end 时间
     */
    private long endTime;
    /**
     * 间隔时间
     */
    private long intervalTime = 0;
    private boolean finished = false;

    //里面会获取私有字段,所以采用匿名类
    {
        // A no-argument Handler binds to the Looper of the thread that builds the timer, so that
        // thread needs a Looper and callbacks run on it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIME_UP:
                        finished = true;
                        break;
                    case MSG:
                        if (!finished) {
                            tick();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * 倒计时每次都会执行此方法
     */
    private void tick() {
        remainingTime = endTime - SystemClock.elapsedRealtime();
        if (remainingTime <= 0) {
            if (listener != null) {
                listener.onFinish();
                stop();
            }
        } else if (remainingTime < intervalTime) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG,
                        remainingTime);
            }
        } else {

            long lastTickStart = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onTick(remainingTime);
            }

            // take into account user's onTick taking time to execute
            long delay = lastTickStart + intervalTime
                    - SystemClock.elapsedRealtime();

            // special case: user's onTick took more than interval to
            // complete, skip to next interval
            while (delay < 0 && intervalTime > 0) delay += intervalTime;

            // E.g. interval 1000 ms and an onTick taking 2500 ms: delay -1500 becomes -500, then
            // 500. With interval 0 the loop does not run and the message is posted at once.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG,
                        delay);
            }
        }
    }

    /**
     * 开始
     */
    public void start() {

        // At least one of the two must be positive. If totalTime is still -1, endTime is already
        // past and the first tick calls onFinish.
        if (totalTime <= 0 && intervalTime <= 0) {
            throw new RuntimeException(
                    "you must set the totalTime > 0 or intervalTime >0");
        } else {
            endTime = SystemClock.elapsedRealtime() + totalTime;
        }

        if (handler != null) {
            handler.sendEmptyMessage(MSG);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (handler != null) {
            // Only pending ticks are dropped; the end time and listener stay, so start can run
            // again.
            handler.removeMessages(MSG);
        }
    }

    /**
     * 设置间隔
     *
     * @param intervalTime:间隔
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * 设置监听
     *
     * @param listener:监听
     */
    public void setListener(OnTickListener listener) {
        this.listener = listener;
    }

    /**
     * 总耗时
     *
     * @param totalTime:耗时
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        endTime = SystemClock.elapsedRealtime() + totalTime;
    }

    public interface OnTickListener {
        void onFinish();

        void onTick(long time);
    }
}
