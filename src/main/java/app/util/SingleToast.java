/*
 * Keeps only the latest toast alive: makeText cancels and forgets the previous one, then builds a
 * new toast from the custom toast layout with the given text and duration. The returned toast is
 * not shown yet; the caller must call show().
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.singplay.R;

public class SingleToast extends Toast {
    public static SingleToast currentToast;

    public SingleToast(Context context) {
        super(context);
    }

    public static SingleToast makeText(Context context, CharSequence text, int duration) {
        if (SingleToast.currentToast != null) {
            SingleToast.currentToast.cancel();
            SingleToast.currentToast = null;
        }

        SingleToast toast = new SingleToast(context);
        View toastLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast,
                null);

        ((TextView) toastLayout.findViewById(com.lanlaza.mp3.R.id.text)).setText(text);
        toast.setView(toastLayout);
        toast.setDuration(duration);
        currentToast = toast;
        return toast;
    }
}
