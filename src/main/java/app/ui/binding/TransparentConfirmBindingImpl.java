/*
 * Binds a TransparentConfirmFragment to its dialog layout. setFragment stores the fragment, sets
 * bit 0x1 and requests a rebind. executeBindings copies getConfirmText into the message view and,
 * on a full rebind, attaches mCallback6 to cancelButton. That listener is an IndexClickListener
 * created with source id 1 that calls back into onClick here.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.fragment.TransparentConfirmFragment;
import ui.listener.IndexClickListener;

/**
 * Shows the fragment's confirm text. A click on cancelButton comes back through onClick, which
 * dismisses the fragment.
 */
public class TransparentConfirmBindingImpl extends TransparentConfirmBinding implements IndexClickListener.Listener {

	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	public static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.transparent_button_layount, 3);
		sViewsWithIds.put(R.id.ok_button, 4);
	}
	/**
	 * Created once and reused; onClick reads mFragment at click time, so later setFragment calls
	 * take effect without reattaching it.
	 */
	public final android.view.View.OnClickListener mCallback6;
	// dirty flags: 0x1L fragment, 0x2L full rebind
	public long mDirtyFlags = -1L;

	public TransparentConfirmBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
		// 5 slots, indexes 0 to 4.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	@Override
	public void setFragment(TransparentConfirmFragment Fragment) {
		this.mFragment = Fragment;
		synchronized(this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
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
		// Every id is rejected; the fragment is set only through setFragment.
		return false;
	}

	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x2L;
		}
			requestRebind();
	}

	public TransparentConfirmBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
			, (android.widget.LinearLayout) bindings[0]
			, (android.widget.Button) bindings[2]
			, (android.widget.Button) bindings[4]
			, (android.widget.TextView) bindings[1]
			, (android.widget.LinearLayout) bindings[3]
			);
		this.rootLayout.setTag(null);
		this.cancelButton.setTag(null);
		this.messageTextView.setTag(null);
		setRootTag(root);
		// Created before invalidateAll, so the first executeBindings (full-rebind bit 0x2) can
		// attach it.
		mCallback6 = new IndexClickListener(this, 1);
		invalidateAll();
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
			java.lang.String fragmentConfirmText = null;
			com.lanlaza.app.singplay.fragment.TransparentConfirmFragment fragment = mFragment;

			// Example: after setFragment alone dirtyFlags is 0x1, so the text is refreshed (0x1 &
			// 0x3) but the listener is not attached again (0x1 & 0x2 is 0).
			if ((dirtyFlags & 0x3L) != 0) {
					if (fragment != null) {
						// read fragment.confirmText
						fragmentConfirmText = fragment.getConfirmText();
					}
			}
			// The listener needs no fragment at bind time, so only a full rebind attaches it.
			if ((dirtyFlags & 0x2L) != 0) {
				this.cancelButton.setOnClickListener(mCallback6);
			}
			if ((dirtyFlags & 0x3L) != 0) {
				android.databinding.adapters.TextViewBindingAdapter.setText(this.messageTextView, fragmentConfirmText);
			}
	}

	/**
	 * Source id and view are ignored; with no fragment set, the click does nothing.
	 */
	@Override
	public final void onClick(int sourceId, android.view.View view) {
			DialogFragment fragment = mFragment;
			if (fragment != null) {
					fragment.dismiss();
			}
	}

	@Override
	public boolean onFieldChange(int variableId, Object variable, int fieldId) {
		switch (variableId) {
			case 0 :
				return false;
		}
		return false;
	}
}
