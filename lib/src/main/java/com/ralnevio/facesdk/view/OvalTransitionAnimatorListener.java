/*
 * Animator listener chained after an oval transition. On end it moves the FaceAreaView's target
 * sector view onto either the end or start oval, redraws, and forwards the end event. Only the end
 * event is forwarded to next; start, cancel and repeat events do not reach it.
 */
package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

/**
 * Settles the target sector on the end (or start) oval once the oval transition ends, then calls
 * the next listener.
 */
final class OvalTransitionAnimatorListener extends AnimatorListenerAdapter {
    private final Animator.AnimatorListener next;
    private final RectF endOval;
    private final RectF startOval;
    private final FaceAreaView view;
    private final boolean fullRevelation;

    OvalTransitionAnimatorListener(Animator.AnimatorListener next, RectF endOval, RectF startOval, FaceAreaView view, boolean fullRevelation) {
        this.next = next;
        this.endOval = endOval;
        this.startOval = startOval;
        this.view = view;
        this.fullRevelation = fullRevelation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // fullRevelation picks the end oval; otherwise the sector view returns to the start oval.
        view.targetSectorView.setOvalRectF(fullRevelation ? endOval : startOval);
        view.invalidate();
        // next may be null, in which case the chain ends here.
        if (next != null) {
            next.onAnimationEnd(animation);
        }
    }
}
