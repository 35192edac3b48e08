/*
 * Keeps one shared mask at a time. showMask drops any earlier mask, adds a new full-size view to
 * the activity's decor view and may schedule its own removal on the main looper; closeMask cancels
 * that schedule and detaches the view.
 */
package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dark mask over an activity that takes every touch while a full-screen ad is on its way.
 */
public class LockMask {
    private static final LockMask instance = new LockMask();
    /**
     * Bound to the main looper, so the delayed close runs on the thread that owns the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mMask;

    public static LockMask getInstance() {
        return instance;
    }

    /**
     * Call on the main thread. closeDelayMillis: the mask closes itself after that many
     * milliseconds, or stays until closeMask when negative. alpha: 0 (clear) to 255 (black).
     */
    public void showMask(Activity activity, int closeDelayMillis, int alpha) {
        // Also cancels the earlier mask's pending close, which would otherwise remove the new mask
        // early.
        closeMask();
        mMask = new View(activity);
        mMask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // A clickable view consumes the touches, so the views below it never receive them.
        mMask.setClickable(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A delay of zero closes the mask on the main looper's next turn.
        if (closeDelayMillis >= 0) {
            mHandler.postDelayed(this::closeMask, closeDelayMillis);
        }
    }

    public void closeMask() {
        // A null token removes every pending message of this handler, and the only ones it ever
        // holds are the delayed closes.
        mHandler.removeCallbacksAndMessages(null);
        if (mMask != null && mMask.getParent() != null) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
        }
        mMask = null;
    }
}
