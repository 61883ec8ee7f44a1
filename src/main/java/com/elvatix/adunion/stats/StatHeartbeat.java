/*
 * Sends a device report of type "2" every 900 seconds of ticking, counted by a one-second task on
 * a Handler. start posts the first tick and runs after config is applied. init registers lifecycle
 * callbacks that pause ticking when the last activity stops, resume it when an activity starts
 * again, and stop it when the last activity is destroyed outside a configuration change. The
 * single instance's fields are shared by the tick task, the callbacks and the public methods.
 */
package com.elvatix.adunion.stats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import ad.util.ActivityUtils;
import ad.util.Logger;

public final class StatHeartbeat {
    private final static String TAG = "a";
    private Application application;

    private StatHeartbeat() {
    }

    public static StatHeartbeat getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance, and that thread must have one.
     */
    private Handler mHandler = new Handler();
    private boolean mPaused = false;
    /**
     * Counts ticks since the last report and is not reset on pause, so ticks before backgrounding
     * count toward the next report.
     */
    private int mElapsedSeconds = 0;
    private int mIntervalSeconds = 900; // 心跳间隔，单位秒
    private boolean mBegin = false;
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // A non-positive interval ends the tick chain and marks it paused.
            if (mIntervalSeconds <= 0) {
                mHandler.removeCallbacks(mTask);
                mPaused = true;
                return;
            }
            mElapsedSeconds += 1;
            // With 900, the 900th tick sends the report and resets the count, so reports come
            // about every 15 minutes of ticking.
            if (mElapsedSeconds >= mIntervalSeconds) {
                mElapsedSeconds = 0;
                Logger.logInfo(TAG, "do stat heart");
                StatReporter.reportHeartbeat();
            }
            // When paused, this tick still counts but no next tick is posted, so the chain ends
            // until setPaused(false).
            if (!mPaused) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void registerLifecycle() {
        if (application != null)
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unregisterLifecycle() {
        if (application != null)
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Set only when the heartbeat is paused for background, so onActivityStarted resumes only
     * ticking that was paused that way.
     */
    private boolean resumeNeeded;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (resumeNeeded) {
                StatHeartbeat.getInstance().setPaused(false);
                resumeNeeded = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (ActivityUtils.isLastActivity(activity)) { //在后台了
                resumeNeeded = true;
                StatHeartbeat.getInstance().setPaused(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (!activity.isChangingConfigurations() && ActivityUtils.isLastActivity(activity)) { //应用退出了
                Logger.logInfo(TAG, "exit app");
                StatHeartbeat.getInstance().stop();
            }
        }
    };

    /**
     * Lifecycle pausing and stopping take effect only after this call; without it ticking
     * continues until stop is called.
     */
    public void init(Application application) {
        this.application = application;
        registerLifecycle();
    }

    /**
     * 同步应用的前后台状态。
     * <p>
     * 在应用切到后台时，是可以停止心跳。
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            // A pending tick is dropped before the task is posted again, so one tick chain runs.
            mHandler.removeCallbacks(mTask);
            mHandler.post(mTask);
        }
    }

    /**
     * mBegin turns repeated calls, such as a second applyConfig, into no-ops, and removing pending
     * ticks first keeps a single chain.
     */
    public void start() {
        if (mBegin) return;
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
        mBegin = true;
        mPaused = false;
    }

    /**
     * Also unregisters the callbacks, so a later start ticks without lifecycle pausing unless init
     * is called again.
     */
    public void stop() {
        mElapsedSeconds = 0;
        mHandler.removeCallbacks(mTask);
        mBegin = false;
        unregisterLifecycle();
    }

    private static class Holder {
        private final static StatHeartbeat INSTANCE = new StatHeartbeat();
    }
}
