// Stand-in for the device's audio output as AudioSystem reports it (AudioManager.getProperty's output
// sample rate and frames per buffer), which Robolectric leaves at 0: a 48 kHz output with 192-frame buffers.
package stubs.shadows;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class ShadowAudioSystemOutput extends ShadowAudioSystem {

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return 192;
    }
}
