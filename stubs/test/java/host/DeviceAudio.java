/*
 * Stand-in for the phone's audio hardware under Robolectric, as the app asks for it through AudioManager: the output's
 * native sample rate and buffer size (getProperty of PROPERTY_OUTPUT_SAMPLE_RATE / PROPERTY_OUTPUT_FRAMES_PER_BUFFER,
 * which Robolectric answers with null) and the input devices (getDevices: a built-in microphone and a wired headset).
 * Registered in robolectric.properties; it keeps the rest of Robolectric's ShadowAudioManager.
 */
package host;

import android.media.AudioDeviceInfo;
import android.media.AudioDevicePort;
import android.media.AudioGain;
import android.media.AudioManager;
import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

@Implements(AudioManager.class)
public class DeviceAudio extends ShadowAudioManager {
    public static final int SAMPLE_RATE = 48000;
    public static final int FRAMES_PER_BUFFER = 240;
    private boolean inputsGiven;

    @Implementation
    protected String getProperty(String key) {
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
            return String.valueOf(SAMPLE_RATE);
        }
        if (AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key)) {
            return String.valueOf(FRAMES_PER_BUFFER);
        }
        return null;
    }

    /** The phone's inputs, unless a test gave others. */
    @Implementation
    @Override
    public AudioDeviceInfo[] getDevices(int flags) {
        if (!inputsGiven) {
            setInputDevices(Arrays.asList(
                    input(1, AudioSystem.DEVICE_IN_BUILTIN_MIC, "Phone"),
                    input(2, AudioSystem.DEVICE_IN_WIRED_HEADSET, "Headset")));
        }
        return super.getDevices(flags);
    }

    @Override
    public void setInputDevices(List<AudioDeviceInfo> inputDevices) {
        inputsGiven = true;
        super.setInputDevices(inputDevices);
    }

    /** An input port as the audio service reports it: its id, internal device type and product name. */
    static AudioDeviceInfo input(int id, int internalType, String name) {
        Object handle = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(AudioManager.class.getClassLoader(),
                "android.media.AudioHandle"), ClassParameter.from(int.class, id));
        AudioDevicePort port = ReflectionHelpers.callConstructor(AudioDevicePort.class,
                ClassParameter.from(handle.getClass(), handle), ClassParameter.from(String.class, name),
                ClassParameter.from(int[].class, null), ClassParameter.from(int[].class, null),
                ClassParameter.from(int[].class, null), ClassParameter.from(int[].class, null),
                ClassParameter.from(AudioGain[].class, null), ClassParameter.from(int.class, internalType),
                ClassParameter.from(String.class, ""), ClassParameter.from(int[].class, null),
                ClassParameter.from(int[].class, null));
        return new AudioDeviceInfo(port);
    }
}
