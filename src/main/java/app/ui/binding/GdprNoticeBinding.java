/*
 * Typed data-binding holder for the GDPR notice popup layout. The constructor receives every view
 * the layout maps and passes the binding component, root and observed-field count to
 * ViewDataBinding. It keeps the two consent checkboxes with their containers and content text, the
 * popup background, the title and scroll containers and the OK button; the scroll views, titles,
 * image and answer container are accepted but not stored. The fragment is held in mFragment and
 * read through getFragment, while setFragment is left to the subclass.
 */
package app.ui.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaza.app.singplay.fragment.GDPRNoticeFragment;

public abstract class GdprNoticeBinding extends ViewDataBinding {

  /**
   * Null until setFragment stores a fragment.
   */
  public GDPRNoticeFragment mFragment;

  public final AppCompatCheckBox admobCheckbox;

  public final LinearLayout admobContainer;

  public final TextView admobContent;

  public final RelativeLayout popupBackground;

  public final AppCompatCheckBox firebaseCheckbox;

  public final LinearLayout firebaseContainer;

  public final TextView firebaseContent;

  public final LinearLayout noticeTitleContainer;

  public final Button popupOkButton;

  public final LinearLayout scrollContainer;

  public GdprNoticeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox admobCheckbox, LinearLayout admobContainer, TextView admobContent,
      NestedScrollView admobScroll, TextView admobTitle, LinearLayout answerContainer,
      RelativeLayout popupBackground, AppCompatCheckBox firebaseCheckbox,
      LinearLayout firebaseContainer, TextView firebaseContent, NestedScrollView firebaseScroll,
      TextView firebaseTitle, LinearLayout noticeTitleContainer, ImageView popupImage,
      Button popupOkButton, LinearLayout scrollContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.admobCheckbox = admobCheckbox;
    this.admobContainer = admobContainer;
    this.admobContent = admobContent;
    this.popupBackground = popupBackground;
    this.firebaseCheckbox = firebaseCheckbox;
    this.firebaseContainer = firebaseContainer;
    this.firebaseContent = firebaseContent;
    this.noticeTitleContainer = noticeTitleContainer;
    this.popupOkButton = popupOkButton;
    this.scrollContainer = scrollContainer;
  }

  public GDPRNoticeFragment getFragment() {
    return mFragment;
  }

  public abstract void setFragment(GDPRNoticeFragment fragment);
}
