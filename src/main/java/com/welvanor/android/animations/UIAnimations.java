package com.welvanor.android.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveal and hide of a view from its centre.
 */
public class UIAnimations {

    /**
     * Half the diagonal, so a circle centred on the view reaches its corners; a 300 by 400 view
     * gives hypot(150, 200) = 250.
     */
    private static float radius(View view) {
        return (float) Math.hypot(view.getWidth() / 2.0, view.getHeight() / 2.0);
    }

    /**
     * Makes the view visible, growing a circle from its centre over it. A view that is not
     * attached or not laid out yet is just made visible.
     */
    public static void createCircularReveal(View view) {
        view.setVisibility(View.VISIBLE);
        // A circular reveal needs an attached view, and a zero width means there is no layout to
        // animate yet.
        if (!view.isAttachedToWindow() || view.getWidth() == 0) {
            return;
        }
        ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, 0, radius(view)).start();
    }

    /**
     * Shrinks a circle to the view's centre and leaves the view invisible. A view that is not
     * attached or not laid out yet is just made invisible.
     */
    public static void hideCircularReveal(final View view) {
        // A view that is already hidden is not animated again; it is only made invisible.
        if (!view.isAttachedToWindow() || view.getWidth() == 0 || view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2, radius(view), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the circle has shrunk, or the view would vanish
                // before the animation is seen.
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }
}
