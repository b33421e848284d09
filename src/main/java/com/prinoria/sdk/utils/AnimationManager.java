package com.prinoria.sdk.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the SDK's views.
 */
public class AnimationManager {
    private static class Holder {
        private static final AnimationManager INSTANCE = new AnimationManager();
    }

    private AnimationManager() {
    }

    public static AnimationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Slides a view in from above its place over the given milliseconds.
     */
    public Animation getViewEnterAnimation(int durationMillis) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(durationMillis);
        return animation;
    }
}
