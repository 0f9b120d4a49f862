/*
 * Maps an AudioDeviceInfo type constant to a fixed English label through a switch. The method
 * keeps no state, so the same type always gives the same label, and the text is not localized.
 */
package app.audio;

import android.media.AudioDeviceInfo;

/**
 * Readable names of the AudioDeviceInfo.TYPE_* values, shown after a device's product name.
 */
public class AudioDeviceTypes {

    /**
     * Both TYPE_FM and TYPE_FM_TUNER, and both kinds of HDMI, get their own labels, so callers can
     * tell these devices apart.
     */
    public static String typeName(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "Built-in earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "Built-in speaker";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "Wired headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "Wired headphones";
            case AudioDeviceInfo.TYPE_LINE_ANALOG: return "Line analog";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL: return "Line digital";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "Bluetooth telephony SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "Bluetooth A2DP";
            case AudioDeviceInfo.TYPE_HDMI: return "HDMI";
            case AudioDeviceInfo.TYPE_HDMI_ARC: return "HDMI audio return channel";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB device";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY: return "USB accessory";
            case AudioDeviceInfo.TYPE_DOCK: return "Dock";
            case AudioDeviceInfo.TYPE_FM: return "FM";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "Built-in microphone";
            case AudioDeviceInfo.TYPE_FM_TUNER: return "FM tuner";
            case AudioDeviceInfo.TYPE_TV_TUNER: return "TV tuner";
            case AudioDeviceInfo.TYPE_TELEPHONY: return "Telephony";
            case AudioDeviceInfo.TYPE_AUX_LINE: return "Auxiliary line";
            case AudioDeviceInfo.TYPE_IP: return "IP";
            case AudioDeviceInfo.TYPE_BUS: return "Bus";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB headset";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "Hearing aid";
            // Any int without a case falls here, for example typeName(-1) returns "Unknown".
            default: return "Unknown";
        }
    }
}
