/*
 * Typed binding for the settings screen. The constructor receives every view the layout maps and
 * passes the binding component, root and observed-field count to ViewDataBinding. It keeps the
 * audio-device container and spinner, the recording-system, chorus and sync containers, the GDPR
 * container and the two consent change buttons; the other views are accepted but not stored. The
 * screen's SettingFragment is held in mFragment, and setFragment is left to the subclass, which
 * flags the status texts for a rebind.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlaza.app.singplay.audiodevices.AudioDeviceSpinner;
import com.lanlaza.app.singplay.fragment.SettingFragment;

public abstract class SettingBinding extends ViewDataBinding {

  public SettingFragment mFragment;

  public final LinearLayout audioDevicesContainer;

  public final Button admobChangeButton;

  public final Button firebaseChangeButton;

  public final LinearLayout chorusContainer;

  public final LinearLayout gdprContainer;

  public final AudioDeviceSpinner recordingDevicesSpinner;

  public final LinearLayout recordingSystemContainer;

  public final LinearLayout syncContainer;

  public SettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout admobContainer, LinearLayout audioDevicesContainer, Button admobChangeButton,
      Button firebaseChangeButton, LinearLayout chorusContainer, LinearLayout firebaseContainer,
      View gdprAdDivider, View gdprDivider, LinearLayout gdprContainer, View gdprTitleDivider,
      RelativeLayout monitorTestContainer, TextView micMsgTextview, Switch monitorSettingSwitch,
      TextView monitorTestTextview, TextView recDeviceLabel,
      AudioDeviceSpinner recordingDevicesSpinner, LinearLayout recordingSystemContainer,
      TextView recordingSystemLabel, Spinner recordingSystemSpinner,
      LinearLayout syncContainer, LinearLayout syncControlContainer, TextView tvGdprTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioDevicesContainer = audioDevicesContainer;
    this.admobChangeButton = admobChangeButton;
    this.firebaseChangeButton = firebaseChangeButton;
    this.chorusContainer = chorusContainer;
    this.gdprContainer = gdprContainer;
    this.recordingDevicesSpinner = recordingDevicesSpinner;
    this.recordingSystemContainer = recordingSystemContainer;
    this.syncContainer = syncContainer;
  }

  public abstract void setFragment(SettingFragment fragment);
}
