/*
 * Settings-screen binding that follows two ObservableField<String> members of the fragment.
 * setFragment sets bit 0x4 and requests a rebind. executeBindings reads the fragment's
 * admobStatusText and firebaseStatusText, registers them as observed fields 0 and 1 through
 * updateRegistration, and copies their values into mboundView4 and mboundView3. When either field
 * later changes, onFieldChange marks only that field's bit, so the next executeBindings refreshes
 * only that text.
 */
package app.ui.binding;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.fragment.SettingFragment;

/**
 * Keeps two text views in step with the fragment's two observable status strings. The masks in executeBindings()
 * combine the flags: 0xd is 0x1|0x4|0x8 for the admob text, and 0xe is 0x2|0x4|0x8 for the
 * firebase text.
 */
public class SettingBindingImpl extends SettingBinding  {

	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps view ids to slots 5 to 26; slots 0 to 4 are the root and the four views this class
	 * keeps in its own fields.
	 */
	public static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.sync_container, 5);
		sViewsWithIds.put(R.id.sync_control_container, 6);
		sViewsWithIds.put(R.id.chorus_container, 7);
		sViewsWithIds.put(R.id.recording_system_container, 8);
		sViewsWithIds.put(R.id.recordingSystemLabel, 9);
		sViewsWithIds.put(R.id.recording_system_spinner, 10);
		sViewsWithIds.put(R.id.audio_devices_container, 11);
		sViewsWithIds.put(R.id.recDeviceLabel, 12);
		sViewsWithIds.put(R.id.recording_devices_spinner, 13);
		sViewsWithIds.put(R.id.mic_msg_textview, 14);
		sViewsWithIds.put(R.id.layout_monitor_test_setting, 15);
		sViewsWithIds.put(R.id.monitorTestTextView, 16);
		sViewsWithIds.put(R.id.monitorSettingSwitch, 17);
		sViewsWithIds.put(R.id.gdpr_layout, 18);
		sViewsWithIds.put(R.id.gdpr_divider, 19);
		sViewsWithIds.put(R.id.tv_gdpr_title, 20);
		sViewsWithIds.put(R.id.gdpr_title_divider, 21);
		sViewsWithIds.put(R.id.firebase_container, 22);
		sViewsWithIds.put(R.id.btn_firebase_change, 23);
		sViewsWithIds.put(R.id.gdpr_ad_divider, 24);
		sViewsWithIds.put(R.id.admob_container, 25);
		sViewsWithIds.put(R.id.btn_admob_change, 26);
	}
	public final android.support.design.widget.CoordinatorLayout mboundView0;
	public final android.widget.LinearLayout mboundView1;
	public final android.widget.LinearLayout mboundView2;
	/**
	 * Shows the firebase status string.
	 */
	public final android.widget.TextView mboundView3;
	/**
	 * Shows the admob status string.
	 */
	public final android.widget.TextView mboundView4;
	// dirty flags: 0x1L admobStatusText, 0x2L firebaseStatusText, 0x4L fragment, 0x8L full rebind
	public long mDirtyFlags = -1L;

	public SettingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
		// 27 slots, indexes 0 to 26.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
	}
	public SettingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 2 observed fields: variableId 0 is admobStatusText and 1 is firebaseStatusText, matching
		// the cases in onFieldChange().
		super(bindingComponent, root, 2
			, (android.widget.LinearLayout) bindings[25]
			, (android.widget.LinearLayout) bindings[11]
			, (android.widget.Button) bindings[26]
			, (android.widget.Button) bindings[23]
			, (android.widget.LinearLayout) bindings[7]
			, (android.widget.LinearLayout) bindings[22]
			, (android.view.View) bindings[24]
			, (android.view.View) bindings[19]
			, (android.widget.LinearLayout) bindings[18]
			, (android.view.View) bindings[21]
			, (android.widget.RelativeLayout) bindings[15]
			, (android.widget.TextView) bindings[14]
			, (android.widget.Switch) bindings[17]
			, (android.widget.TextView) bindings[16]
			, (android.widget.TextView) bindings[12]
			, (com.lanlaza.app.singplay.audiodevices.AudioDeviceSpinner) bindings[13]
			, (android.widget.LinearLayout) bindings[8]
			, (android.widget.TextView) bindings[9]
			, (android.widget.Spinner) bindings[10]
			, (android.widget.LinearLayout) bindings[5]
			, (android.widget.LinearLayout) bindings[6]
			, (android.widget.TextView) bindings[20]
			);
		this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView1 = (android.widget.LinearLayout) bindings[1];
		this.mboundView1.setTag(null);
		this.mboundView2 = (android.widget.LinearLayout) bindings[2];
		this.mboundView2.setTag(null);
		this.mboundView3 = (android.widget.TextView) bindings[3];
		this.mboundView3.setTag(null);
		this.mboundView4 = (android.widget.TextView) bindings[4];
		this.mboundView4.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void setFragment(SettingFragment Fragment) {
		this.mFragment = Fragment;
		synchronized(this) {
			// Both masks 0xd and 0xe include 0x4, so a new fragment makes both status texts be
			// read again.
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
	}

	@Override
	public boolean onFieldChange(int variableId, Object variable, int fieldId) {
		switch (variableId) {
			case 0 :
				// The cast holds because executeBindings registers only admobStatusText at id 0
				// and only firebaseStatusText at id 1.
				return onChangeFragmentAdmobStatusText((ObservableField<String>) variable, fieldId);
			case 1 :
				return onChangeFragmentFirebaseStatusText((ObservableField<String>) variable, fieldId);
		}
		return false;
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	public void invalidateAll() {
		synchronized(this) {
			// Replaces all flags with 0x8, which both masks include, so the next pass refreshes
			// both texts.
			mDirtyFlags = 0x8L;
		}
			requestRebind();
	}

	public final boolean onChangeFragmentFirebaseStatusText(ObservableField<String> fragmentFirebaseStatusText, int fieldId) {
		// Only fieldId 0, the id an ObservableField reports when its value is set, marks bit 0x2;
		// returning true lets the base class schedule a rebind, while other ids return false.
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}
	public final boolean onChangeFragmentAdmobStatusText(ObservableField<String> fragmentAdmobStatusText, int fieldId) {
		// Same as the firebase handler, but marks bit 0x1.
		if (fieldId == 0) {
			synchronized(this) {
					mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			// Flags are read and cleared under the lock, so a change that arrives while the views
			// update sets a fresh bit for the next pass.
			mDirtyFlags = 0;
		}
			ObservableField<String> fragmentFirebaseStatusText = null;
			ObservableField<String> fragmentAdmobStatusText = null;
			com.lanlaza.app.singplay.fragment.SettingFragment fragment = mFragment;
			java.lang.String fragmentFirebaseStatusTextGet = null;
			java.lang.String fragmentAdmobStatusTextGet = null;

			// 0xf is the union of all four bits.
			if ((dirtyFlags & 0xfL) != 0) {
					if ((dirtyFlags & 0xdL) != 0) {

							if (fragment != null) {
								// read fragment.admobStatusText
								fragmentAdmobStatusText = fragment.admobStatusText;
							}
							// Runs even when the field is null, so observation of id 0 always
							// follows the fragment's current field object.
							updateRegistration(0, fragmentAdmobStatusText);

							if (fragmentAdmobStatusText != null) {
								// read fragment.admobStatusText.get()
								fragmentAdmobStatusTextGet = fragmentAdmobStatusText.get();
							}
					}
					if ((dirtyFlags & 0xeL) != 0) {

							if (fragment != null) {
								// read fragment.firebaseStatusText
								fragmentFirebaseStatusText = fragment.firebaseStatusText;
							}
							updateRegistration(1, fragmentFirebaseStatusText);

							if (fragmentFirebaseStatusText != null) {
								// read fragment.firebaseStatusText.get()
								fragmentFirebaseStatusTextGet = fragmentFirebaseStatusText.get();
							}
					}
			}
			if ((dirtyFlags & 0xeL) != 0) {
				android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, fragmentFirebaseStatusTextGet);
			}
			// Example: after only admobStatusText changes, dirtyFlags is 0x1; 0x1 & 0xd is nonzero
			// and 0x1 & 0xe is zero, so only mboundView4 is updated.
			if ((dirtyFlags & 0xdL) != 0) {
				android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, fragmentAdmobStatusTextGet);
			}
	}

}
