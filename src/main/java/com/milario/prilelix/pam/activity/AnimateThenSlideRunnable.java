package com.milario.prilelix.pam.activity;

import android.view.View;
import android.view.animation.Animation;

// start the animation on the view, wait 2 seconds, then slide it to the left
class AnimateThenSlideRunnable implements Runnable {

    final AddDrinkSingleTouchActivity activity;
    final View view;
    final Animation animation;

    AnimateThenSlideRunnable(AddDrinkSingleTouchActivity activity, View view, Animation animation) {
        this.activity = activity;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
        // The 2 seconds count from the start of the animation, not its end. An animation longer
        // than that is still running when the slide begins.
        view.postDelayed(new SlideToLeftRunnable(this), 2000L);
    }
}
