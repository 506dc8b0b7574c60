/*
 * Slides a FloatingActionButton down out of view when nested content scrolls down, and slides it
 * back when content scrolls up. The CoordinatorLayout calls onStartNestedScroll to opt into
 * vertical scrolls, then onNestedScroll picks between hiding and showing. The isHiding flag and
 * the view's visibility work together so that a running hide is not restarted and the button is
 * only shown again once it has left the VISIBLE state.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 处理fab滚动隐藏的操作
 *
 * @see FloatingActionButton.Behavior
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * One interpolator is shared by every instance and every animation.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * This is true while the hide animation runs, so scroll events during that time do not start
     * it again.
     */
    private boolean isHiding = false;

    /**
     * The (Context, AttributeSet) constructor lets the behavior be named in layout XML through
     * layout_behavior.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attributeSet) {
        super();
    }

    private void showFab(FloatingActionButton fab) {
        // Visibility is restored before the slide back to translationY 0 so the movement can be
        // seen. setListener(null) drops the hide listener, so its onAnimationEnd cannot turn the
        // view INVISIBLE after it has been shown.
        fab.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(fab).translationY(0)
                    .setInterpolator(interpolator).withLayer().setListener(null)
                    .start();
        }
    }

    private void hideFab(final FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The distance is the height plus the bottom margin, so a 56 px button with a 16 px
            // margin moves 72 px down, past its resting edge.
            ViewCompat.animate(fab).translationY(fab.getHeight() + getBottomMargin(fab))
                    .setInterpolator(interpolator).withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            isHiding = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            isHiding = false;
                            // INVISIBLE rather than VISIBLE is what onNestedScroll checks to
                            // decide that the button may be shown again.
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            // After a cancel the view stays VISIBLE at a partial offset, so the
                            // next downward scroll can hide it again.
                            isHiding = false;
                        }
                    }).start();
        }
    }

    private int getBottomMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        } else {
            return 0;
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A positive dyConsumed means content moved toward its end. A hide starts only when none
        // is running and the button is still VISIBLE. A show starts on an upward scroll only after
        // a hide has completed.
        if (dyConsumed > 0 && !isHiding && child.getVisibility() == View.VISIBLE) {
            hideFab(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            showFab(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        // Accepting vertical nested scrolls is what makes CoordinatorLayout deliver onNestedScroll
        // here; other axes are left to the base behavior.
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
