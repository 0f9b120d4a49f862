/*
 * Value type pairing an audio device id with a display name, plus a helper that turns the
 * platform's AudioDeviceInfo array into such values, filtered by direction. Equality and hashing
 * both use id and name, and toString returns the name so adapters that rely on toString display
 * it.
 */
package app.audio;

import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.List;
import java.util.Vector;

public class AudioDevice {
    public int id;
    public String name;

    public AudioDevice(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || AudioDevice.class != other.getClass()) {
            return false;
        }

        AudioDevice that = (AudioDevice) other;
        if (id != that.id) {
            return false;
        }
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * types must equal one of the three GET_DEVICES constants exactly: ALL keeps every device,
     * OUTPUTS keeps sinks, INPUTS keeps sources, and any other value yields an empty list. Each
     * name is the product name, a space, then the mapped type name.
     */
    @TargetApi(23)
    public static List<AudioDevice> listDevices(AudioDeviceInfo[] devices, int types) {
        List<AudioDevice> l = new Vector<AudioDevice>();
        for (AudioDeviceInfo device : devices) {
            if ((types == AudioManager.GET_DEVICES_ALL) ||
                    ((types == AudioManager.GET_DEVICES_OUTPUTS) && device.isSink()) ||
                    ((types == AudioManager.GET_DEVICES_INPUTS) && device.isSource())) {
                l.add(new AudioDevice(device.getId(), device.getProductName() + " " + AudioDeviceTypes.typeName(device.getType())));
            }
        }

        return l;
    }
}
