// Stand-in for the device's render thread running circular reveals: with Robolectric's native graphics
// no frames are rendered, so a reveal would never end. The reveal runs as a plain animator of the
// radius over the same time, so its start and end listeners are called as on a device.
package stubs.shadows;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ViewAnimationUtils.class)
public class ShadowViewAnimationUtils {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
