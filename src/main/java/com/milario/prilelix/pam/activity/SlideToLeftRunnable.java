/*
 * Second step of the sequence from AnimateThenSlideRunnable, posted 2000 ms after the animation
 * starts, which slides the same view left through the activity.
 */
package com.milario.prilelix.pam.activity;

class SlideToLeftRunnable implements Runnable {

    final AnimateThenSlideRunnable parent;

    SlideToLeftRunnable(AnimateThenSlideRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.slideToLeft(parent.view);
    }
}
