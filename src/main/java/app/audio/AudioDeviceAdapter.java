/*
 * Spinner-style adapter for AudioDevice items that draws both the closed view and the drop-down
 * rows from the same audio_devices layout, showing only the device name.
 */
package app.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaza.app.singplay.R;

public class AudioDeviceAdapter extends ArrayAdapter<AudioDevice> {
    public AudioDeviceAdapter(Context context) {
        super(context, R.layout.audio_devices);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only a missing one is inflated; the name text is set
        // again on every call, so reuse never shows a stale device.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_devices, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.device_name)).setText(getItem(position).getName());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }
}
