// Stand-in for the sign-in SDK UI's animation listener with empty callbacks, to override only what is needed.
package com.netease.urs.android.support.widget;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
