/*
 * Starts ViewPropertyAnimator animations on a view after setting its start values directly. Each
 * view has one animator, and it keeps its listener, delay and interpolator between uses, so most
 * helpers set the start delay and listener again every time. fadeOutHide is the only helper that
 * leaves a listener. Every other helper that clears the listener stops an earlier hide-on-end
 * callback from hiding the view when a later animation ends.
 */
package app.audio.decode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Short view animations. Durations and delays are in ms. A view faded in is made visible first; a view
 * faded out is hidden (GONE) at the end.
 */
public class ViewAnimations {

    public static void fadeIn(View view, int duration) {
        fadeInDelayed(view, duration, 0);
    }

    public static void fadeInDelayed(View view, int duration, int delay) {
        view.setVisibility(View.VISIBLE);
        animateAlphaDelayed(view, 0f, 1f, duration, delay);
    }

    public static void fadeOut(View view, int duration) {
        fadeOutHide(view, duration, 0, true);
    }

    public static void fadeOutDelayed(View view, int duration, int delay) {
        fadeOutHide(view, duration, delay, true);
    }

    /**
     * The fade starts from the view's current alpha. With hide false the view stays VISIBLE at
     * alpha 0 and still takes layout space.
     */
    public static void fadeOutHide(final View view, int duration, int delay, final boolean hide) {
        view.animate().alpha(0f).setDuration(duration).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself so it does not fire again when a later animation on
                // the same animator ends.
                view.animate().setListener(null);
                if (hide) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void animateAlpha(View view, float from, float to, int duration) {
        animateAlphaDelayed(view, from, to, duration, 0);
    }

    public static void animateAlphaDelayed(View view, float from, float to, int duration, int delay) {
        // The running animation is cancelled first so it cannot overwrite the alpha set on the
        // next line.
        view.animate().cancel();
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setStartDelay(delay).setListener(null);
    }

    public static void slideInAndFade(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        // The view starts 48 dp below its rest position, converted to px, for example 144 px at
        // density 3.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 48);
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setStartDelay(0).setListener(null);
    }

    public static void slideOutAndFade(View view, int duration) {
        // The view ends up invisible through alpha 0 but stays VISIBLE and keeps its translation.
        view.animate().alpha(0f).translationY(view.getResources().getDisplayMetrics().density * 48)
                .setDuration(duration).setStartDelay(0).setListener(null);
    }

    public static void scaleAndFadeIn(View view, float from, float to, int duration) {
        scaleAndFadeInDelayed(view, from, to, duration, 0);
    }

    public static void scaleAndFadeInDelayed(View view, float from, float to, int duration, int delay) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(from);
        view.setScaleY(from);
        view.animate().alpha(1f).scaleX(to).scaleY(to).setDuration(duration).setStartDelay(delay).setListener(null);
    }

    public static void scaleAndFadeOut(View view, float from, float to, int duration) {
        view.setScaleX(from);
        view.setScaleY(from);
        view.animate().alpha(0f).scaleX(to).scaleY(to).setDuration(duration).setStartDelay(0).setListener(null);
    }

    public static void flipInDefault(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        // Alpha is not reset first, so the view fades from whatever alpha it has to 1 while it
        // turns from edge-on to flat.
        view.setRotationY(-90f);
        view.animate().rotationY(0f).alpha(1f).setDuration(duration).setStartDelay(0).setListener(null);
    }

    public static void flipOutDefault(View view, int duration) {
        // The rotation is queued on the same animator as the fade that follows, so both start
        // together with fadeOutHide's duration, and the view ends GONE.
        view.animate().rotationY(90f);
        fadeOutHide(view, duration, 0, true);
    }

    public static void translateX(View view, int from, int to, int duration) {
        translateXDelayed(view, from, to, duration, 0);
    }

    public static void translateXDelayed(View view, int from, int to, int duration, int delay) {
        // from and to are in px and relative to the view's layout position.
        view.setTranslationX(from);
        view.animate().translationX(to).setDuration(duration).setStartDelay(delay).setListener(null);
    }

    public static void translateYLinear(View view, int from, int to, int duration, int delay) {
        view.setTranslationY(from);
        // The linear interpolator stays on the view's animator, and later helpers do not reset it.
        view.animate().translationY(to).setInterpolator(new LinearInterpolator())
                .setDuration(duration).setStartDelay(delay).setListener(null);
    }
}
