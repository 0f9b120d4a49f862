/*
 * Typed binding for the transparent confirm dialog layout. It holds the root layout, the cancel
 * and OK buttons, the message text and the fragment that supplies the text. The button row is
 * accepted by the constructor but not stored, and setFragment is left to the subclass.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.fragment.TransparentConfirmFragment;

public abstract class TransparentConfirmBinding extends ViewDataBinding {

  public TransparentConfirmFragment mFragment;

  public final LinearLayout rootLayout;

  public final Button cancelButton;

  public final Button okButton;

  public final TextView messageTextView;

  public TransparentConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, Button cancelButton, Button okButton, TextView messageTextView,
      LinearLayout transparentButtonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.messageTextView = messageTextView;
  }

  public TransparentConfirmFragment getFragment() {
    return mFragment;
  }

  public abstract void setFragment(TransparentConfirmFragment fragment);
}
