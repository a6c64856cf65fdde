package com.norvario.core.base.coordinators;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;

import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;

/**
 * Loads and plays the app's view animations.
 */
public class AnimationCoordinator extends Coordinator {

    public AnimationCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
    }

    public Animation getAnimation(@AnimRes int id) {
        return AnimationUtils.loadAnimation(mAct, id);
    }

    /**
     * Plays animation on view. With toggleVisibility a hidden view is shown for it, and a shown
     * one becomes GONE at once (a parent still draws a child while its animation runs).
     */
    public void animate(Animation animation, View view, boolean toggleVisibility) {
        if (view == null || animation == null) return;
        boolean hide = toggleVisibility && view.getVisibility() == View.VISIBLE;
        if (toggleVisibility && !hide) view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        if (hide) view.setVisibility(View.GONE);
    }
}
