/*
 * Concrete binding for the GDPR notice layout. The first constructor has mapBindings collect the
 * layout's views into a 16-slot array, and the second casts those slots into the base-class
 * fields. The binding holds no observed fields and no layout variables, so its dirty flags only
 * track the full-rebind request made at construction.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.fragment.GDPRNoticeFragment;

/**
 * No data is bound in this layout: executeBindings() only clears the dirty flags and setFragment does nothing.
 */
public class GdprNoticeBindingImpl extends GdprNoticeBinding  {

	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps view ids to slots in the array that mapBindings fills; the constructor reads each view
	 * back by its slot number.
	 */
	public static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.popup_background, 1);
		sViewsWithIds.put(R.id.answer_container, 2);
		sViewsWithIds.put(R.id.popup_ok, 3);
		sViewsWithIds.put(R.id.notice_title_container, 4);
		sViewsWithIds.put(R.id.scroll_container, 5);
		sViewsWithIds.put(R.id.firebase_container, 6);
		sViewsWithIds.put(R.id.firebase_scroll, 7);
		sViewsWithIds.put(R.id.firebase_title, 8);
		sViewsWithIds.put(R.id.firebase_content, 9);
		sViewsWithIds.put(R.id.firebase_checkbox, 10);
		sViewsWithIds.put(R.id.admob_container, 11);
		sViewsWithIds.put(R.id.admob_scroll, 12);
		sViewsWithIds.put(R.id.admob_title, 13);
		sViewsWithIds.put(R.id.admob_content, 14);
		sViewsWithIds.put(R.id.admob_checkbox, 15);
	}
	// dirty flags: 0x2L requests a full rebind
	public long mDirtyFlags = -1L;

	public GdprNoticeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
		// 16 slots, one more than the highest index in sViewsWithIds (15).
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
	}
	public GdprNoticeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 0 means no observed fields are registered, which is why onFieldChange() ignores every change.
		super(bindingComponent, root, 0
			, (android.support.v7.widget.AppCompatCheckBox) bindings[15]
			, (android.widget.LinearLayout) bindings[11]
			, (android.widget.TextView) bindings[14]
			, (android.support.v4.widget.NestedScrollView) bindings[12]
			, (android.widget.TextView) bindings[13]
			, (android.widget.LinearLayout) bindings[2]
			, (android.widget.RelativeLayout) bindings[0]
			, (android.support.v7.widget.AppCompatCheckBox) bindings[10]
			, (android.widget.LinearLayout) bindings[6]
			, (android.widget.TextView) bindings[9]
			, (android.support.v4.widget.NestedScrollView) bindings[7]
			, (android.widget.TextView) bindings[8]
			, (android.widget.LinearLayout) bindings[4]
			, (android.widget.ImageView) bindings[1]
			, (android.widget.Button) bindings[3]
			, (android.widget.LinearLayout) bindings[5]
			);
		// Clears the tag on the bound view; setRootTag then ties the root view to this binding.
		this.popupBackground.setTag(null);
		setRootTag(root);
		// Starts with the full-rebind flag set, so hasPendingBindings() reports pending work until the first executeBindings().
		invalidateAll();
	}

	@Override
	public void executeBindings() {
		synchronized(this) {
				// With nothing bound, a rebind only marks the binding clean.
				mDirtyFlags = 0;
		}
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
		// The layout declares no variables, so every id is rejected.
		return false;
	}

	public void invalidateAll() {
		synchronized(this) {
			// Replaces any other flags with the single full-rebind bit before scheduling the
			// rebind.
			mDirtyFlags = 0x2L;
		}
			requestRebind();
	}

	@Override
	public boolean onFieldChange(int variableId, Object variable, int fieldId) {
		switch (variableId) {
			case 0 :
				return false;
		}
		return false;
	}

	@Override
	public void setFragment(GDPRNoticeFragment Fragment) {
		// Only stores the reference; no flag is set and no rebind is requested, since no view
		// reads it.
		this.mFragment = Fragment;
	}
}
