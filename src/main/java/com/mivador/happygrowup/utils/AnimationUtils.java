/*
 * Starts a one-off alpha fade on a view.
 */
package com.mivador.happygrowup.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    /** 透明度动画 */
    public static void setAlphaAnimation(View view, float from, float to, long duration) {
        // ObjectAnimator sets alpha through setAlpha on each frame. It starts at from immediately
        // and leaves the view at to. Each call creates a new animator.
        ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration).start();
    }
}
