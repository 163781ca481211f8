/*
 * Flashes a faint tint on one RecyclerView row and reports, through getHolderEvents, each holder
 * whose highlight finished or was cut short. One AnimatorSet is reused for every call. highlight
 * cancels any run in progress, rebinds both fades to the new holder and position, and stores that
 * holder as pending. The set's listener emits the pending holder once and then clears it.
 */
package com.dorvitro.messenger.ui.channel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class HighlightAnimator {

    private boolean isCancelled = false;
    private RecyclerView.ViewHolder pendingHolder;
    private PublishSubject<RecyclerView.ViewHolder> holderSubject = PublishSubject.create();
    /**
     * Alpha rises from 0 to 20 in 300 ms, holds for 2000 ms, then falls to 0 in 1000 ms; with the
     * 250 ms set delay, a full run lasts 3550 ms.
     */
    private final ValueAnimator fadeInAnimator = ValueAnimator.ofInt(0, 20).setDuration(300);
    private final ValueAnimator fadeOutAnimator = ValueAnimator.ofInt(20, 0).setDuration(1000);
    private final AnimatorSet animatorSet;

    public HighlightAnimator() {
        fadeOutAnimator.setStartDelay(2000);
        animatorSet = new AnimatorSet();

        animatorSet.play(fadeInAnimator).before(fadeOutAnimator);
        animatorSet.setStartDelay(250);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCancelled && pendingHolder != null) {
                    holderSubject.onNext(pendingHolder);
                    pendingHolder = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel emits the holder here and sets isCancelled, so the onAnimationEnd call
                // that follows a cancel does not emit it a second time.
                if (!isCancelled && pendingHolder != null) {
                    holderSubject.onNext(pendingHolder);
                    pendingHolder = null;
                }
                isCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public Observable<RecyclerView.ViewHolder> getHolderEvents() {
        return holderSubject.hide();
    }

    public void highlight(RecyclerView.ViewHolder holder, int position) {
        if (animatorSet.isStarted()) {
            // Cancelling first flushes the previous holder through onAnimationCancel while
            // pendingHolder still refers to it; only afterwards is the new holder stored.
            animatorSet.cancel();
        }
        // Removing the old listeners stops the previous holder from receiving color updates.
        fadeInAnimator.removeAllUpdateListeners();
        fadeOutAnimator.removeAllUpdateListeners();
        ValueAnimator.AnimatorUpdateListener listener = animation -> applyHighlightColor(holder, position, animation);
        fadeInAnimator.addUpdateListener(listener);
        fadeOutAnimator.addUpdateListener(listener);
        animatorSet.start();
        pendingHolder = holder;
    }

    private void applyHighlightColor(RecyclerView.ViewHolder holder, int position, ValueAnimator animation) {
        // The holder may have been recycled for another position; stop highlighting then
        if (holder.getAdapterPosition() == position) {
            int alpha = (int) animation.getAnimatedValue();
            holder.itemView.setBackgroundColor(Color.argb(alpha, 249, 185, 22));
        } else {
            // A holder recycled to another position is reset to white, and the cancel emits it
            // through onAnimationCancel.
            holder.itemView.setBackgroundColor(Color.WHITE);
            animatorSet.cancel();
        }
    }

    public void end() {
        if (animatorSet.isStarted()) {
            // end jumps to the final values and fires onAnimationEnd, so the pending holder is
            // still emitted.
            animatorSet.end();
        }
    }

    public RecyclerView.ViewHolder getCurrentHolder() {
        return pendingHolder;
    }
}
