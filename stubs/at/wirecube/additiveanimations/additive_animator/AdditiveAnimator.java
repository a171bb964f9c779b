/*
 * Stand-in for AdditiveAnimator (at.wirecube.additiveanimations), which no registry serves: a
 * chain of steps over Android's own animators. Each then() starts a step that runs after the
 * previous one; a step reads its start values when it begins.
 */
package at.wirecube.additiveanimations.additive_animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdditiveAnimator {

    private static final Map<View, Animator> RUNNING = new WeakHashMap<>();

    private static class Change {
        final Property<View, Float> property;
        final float value;
        final boolean relative;
        float from;
        float to;

        Change(Property<View, Float> property, float value, boolean relative) {
            this.property = property;
            this.value = value;
            this.relative = relative;
        }
    }

    private static class Step {
        long duration = 300;
        int repeatMode = ValueAnimator.RESTART;
        int repeatCount = 0;
        final List<Change> changes = new ArrayList<>();
    }

    private final View view;
    private final List<Step> steps = new ArrayList<>();

    private AdditiveAnimator(View view) {
        this.view = view;
        steps.add(new Step());
    }

    public static AdditiveAnimator animate(View view) {
        return new AdditiveAnimator(view);
    }

    public static void cancelAnimations(View view) {
        Animator running = RUNNING.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    private Step current() {
        return steps.get(steps.size() - 1);
    }

    private AdditiveAnimator change(Property<View, Float> property, float value, boolean relative) {
        current().changes.add(new Change(property, value, relative));
        return this;
    }

    public AdditiveAnimator setDuration(long duration) {
        current().duration = duration;
        return this;
    }

    public AdditiveAnimator setRepeatMode(int repeatMode) {
        current().repeatMode = repeatMode;
        return this;
    }

    public AdditiveAnimator setRepeatCount(int repeatCount) {
        current().repeatCount = repeatCount;
        return this;
    }

    public AdditiveAnimator alpha(float alpha) {
        return change(View.ALPHA, alpha, false);
    }

    public AdditiveAnimator y(float y) {
        return change(View.Y, y, false);
    }

    public AdditiveAnimator rotation(float rotation) {
        return change(View.ROTATION, rotation, false);
    }

    public AdditiveAnimator rotationBy(float by) {
        return change(View.ROTATION, by, true);
    }

    public AdditiveAnimator then() {
        steps.add(new Step());
        return this;
    }

    public void start() {
        List<Animator> animators = new ArrayList<>();
        for (Step step : steps) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(step.duration);
            animator.setRepeatMode(step.repeatMode);
            animator.setRepeatCount(step.repeatCount);
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    for (Change change : step.changes) {
                        change.from = change.property.get(view);
                        change.to = change.relative ? change.from + change.value : change.value;
                    }
                }
            });
            animator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                for (Change change : step.changes) {
                    change.property.set(view, change.from + (change.to - change.from) * fraction);
                }
            });
            animators.add(animator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);
        RUNNING.put(view, set);
        // Every start() makes its own AnimatorSet, and RUNNING keeps only the last one per view,
        // so cancelAnimations stops only that one. The library blends a new animation of a
        // property additively with ones already running; here overlapping sets each write the
        // property outright, and the last write in a frame wins.
        set.start();
    }
}
