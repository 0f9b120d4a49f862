/*
 * Shows a modal message popup over a blurred capture of the activity, with optional OK and Cancel
 * buttons and, when the "show_ads" setting reads true, an ad slot. Callers set the text resource
 * and listeners before the view is created, since onViewCreated reads them once to fill the text
 * and show or hide each button. The ad request's callback renders either a loaded native ad or a
 * fixed install-app card into the same container. dismiss and dismissAsync animate everything out
 * and pop the fragment, and the dismissing flag stops late calls and ad callbacks from acting.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.constants.Flags;
import app.util.Logger;
import app.audio.decode.BitmapUtils;
import app.audio.decode.ViewAnimations;
import android.support.v4.content.res.ResourcesCompat;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.Settings;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.manager.AdManager;
import com.lanlaza.app.singplay.model.InstallAppItem;

public class PopupFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = PopupFragment.class.getSimpleName();

    /**
     * A string resource id; 0 keeps the text the layout already has.
     */
    public int contentResId = 0;
    public ImageView backgroundView;
    public ViewGroup panelView;
    public ViewGroup adContainer;
    public ProgressBar adProgress;
    public TextView contentText;
    public Button okButton;
    public Button cancelButton;

    /**
     * A null listener hides its button. Neither button closes the popup by itself: onClick only
     * forwards to the listener, which must call dismiss or dismissAsync if the popup should go.
     */
    public View.OnClickListener okListener;
    public View.OnClickListener cancelListener;

    /**
     * Guards dismiss, dismissAsync and ad rendering once closing has begun or the view is gone.
     * Set when the view is destroyed and reset when it is created.
     */
    public boolean dismissing;

    /**
     * Takes effect only if called before onViewCreated, which reads the id once.
     */
    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup, container, false);
    }

    @Override
    public void onDestroyView() {
        // Keeps a late ad callback or dismiss call from touching views that are gone.
        dismissing = true;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Back is swallowed on both down and up, so the popup stays until a dismiss call; focus is
        // requested so this view receives the key.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        backgroundView = view.findViewById(R.id.popup_background);
        panelView = view.findViewById(R.id.popup_panel);

        adContainer = view.findViewById(R.id.popup_ad_container);
        adProgress = view.findViewById(R.id.popup_ad_progress);

        contentText = view.findViewById(R.id.popup_content);
        if (contentResId != 0) {
            contentText.setText(contentResId);
        }

        okButton = view.findViewById(R.id.popup_ok);
        okButton.setOnClickListener(this);
        okButton.setVisibility(okListener != null? View.VISIBLE : View.GONE);
        cancelButton = view.findViewById(R.id.popup_cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(cancelListener != null? View.VISIBLE : View.GONE);

        // The blurred capture of android.R.id.content is passed to fillColor with black at alpha
        // 153 of 255, and the background fades in only when a capture exists; the panel slides in
        // either way.
        View capture = getActivity().findViewById(android.R.id.content);
        capture.setWillNotCacheDrawing(false);
        capture.setDrawingCacheEnabled(true);
        Bitmap shot = capture.getDrawingCache(true);
        if (shot != null) {
            Bitmap blurred = BitmapUtils.blur(getContext(), shot, 10f);
            if (blurred != null) {
                BitmapUtils.fillColor(blurred, Color.argb(153, 0, 0, 0));
                backgroundView.setImageBitmap(blurred);
            }
            ViewAnimations.animateAlpha(backgroundView, 0f, 1f, 250);
        }
        ViewAnimations.slideInAndFade(panelView, 250);

        // With ads off the spinner is hidden and no request is made.
        if (!Settings.getInstance(getContext()).getBooleanOrFalse("show_ads")) {
            adProgress.setVisibility(View.GONE);
        } else {
            adProgress.setVisibility(View.VISIBLE);

            AdManager manager = SingPlay.getAdManager();
            final AdManager.AdRequest<NativeAd> request = new AdManager.NativeAdRequest(getContext(), "YOUR_FB_PLACEMENT_ID");
            request.withCallback(new AdManager.AdCallback<AdManager.NativeAdRequest>() {
                @Override
                public void onAdEvent(AdManager.NativeAdRequest request, Message msg) {
                    // The spinner is hidden before the dismissing check, so it goes even when the
                    // result is then dropped.
                    adProgress.setVisibility(View.GONE);

                    if (dismissing) return;

                    // Event 0 renders the loaded native ad if one is present; any value other than
                    // 0 and 1 only hides the spinner.
                    switch (msg.what) {
                        case 0:
                            NativeAd ad = request.getLoadedAd();
                            if (ad != null) {
                                renderNativeAd(ad);
                                ViewAnimations.fadeIn(adContainer, 250);
                            }
                            break;

                        case 1:
                            // Fallback house ad when no native ad is available
                            if (Flags.DEFAULT_ENABLED) {
                                // Name, text, icon and image come from app resources; the package
                                // name set here builds the store link when the install button is
                                // tapped.
                                InstallAppItem item = new InstallAppItem();
                                item.setPackageName("com.lanlaza.app.kinemasterfree");
                                item.setName(getString(R.string.ad_km_title));
                                item.setDescription(getString(R.string.ad_km_desc));
                                item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.km_inapp_icon, null));
                                item.setImageRes(R.drawable.km_inapp_ad);
                                renderInstallAppAd(item);
                                ViewAnimations.fadeIn(adContainer, 250);
                            }
                            break;
                    }

                }
            });
            manager.load(request);
        }

        // Cleared last, after the ad request is started, so a popup whose earlier view was
        // destroyed can be dismissed again.
        dismissing = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_ok:
                if (okListener != null) {
                    okListener.onClick(view);
                }
                break;
            case R.id.popup_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                break;
        }
    }

    /**
     * The OK button's visibility is decided once in onViewCreated, so this must be set before
     * then.
     */
    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Runs 250 ms animations, then pops after 500 ms, or on resuming if the fragment is not
     * resumed then. If the fragment manager is null by then, nothing is popped. Any exception
     * still sets dismissing, so later calls return without retrying.
     */
    public void dismiss() {
        try {
            if (dismissing) return;
            ViewAnimations.fadeOut(adContainer, 250);
            ViewAnimations.slideOutAndFade(panelView, 250);
            ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0f, 250);
            backgroundView.postDelayed(new Runnable() {
                public void run() {
                    // Once paused the state may be saved and the pop would throw, so it waits
                    // for onResume.
                    if (!isResumed()) {
                        popPending = true;
                    } else if (PopupFragment.this.getFragmentManager() != null) {
                        try {
                            // popBackStack queues the pop rather than running it at once; an
                            // exception from it is printed and the popup stays.
                            PopupFragment.this.getFragmentManager().popBackStack();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, 500L);
            dismissing = true;
        } catch (Exception e) {
            dismissing = true;
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * The worker thread posts the pop to the UI thread right away, so the pop does not wait for
     * the 250 ms animations; if the fragment is not resumed then, it pops on resuming.
     */
    public void dismissAsync() {
        try {
            if (dismissing) return;
            ViewAnimations.fadeOut(adContainer, 250);
            ViewAnimations.slideOutAndFade(panelView, 250);
            ViewAnimations.animateAlpha(backgroundView, backgroundView.getAlpha(), 0f, 250);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen that the OK opens may already cover this one, so the pop
                            // waits for onResume, as in dismiss.
                            if (!isResumed()) {
                                popPending = true;
                            } else if (PopupFragment.this.getFragmentManager() != null) {
                                try {
                                    PopupFragment.this.getFragmentManager().popBackStack();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }).start();

            dismissing = true;
        } catch (Exception e) {
            dismissing = true;
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Inflates the native ad layout, fills it from the ad, and swaps it into adContainer,
     * replacing whatever was there.
     */
    public final void renderNativeAd(final NativeAd nativeAd) {

        final ViewGroup adView = (ViewGroup) getLayoutInflater(null).inflate(R.layout.layout_fb_native_ad, null);

        ImageView adIcon = adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = adView.findViewById(R.id.native_ad_title);
        TextView adBody = adView.findViewById(R.id.native_ad_body);
        MediaView adMedia = adView.findViewById(R.id.native_ad_media);
        TextView adSocialContext = adView.findViewById(R.id.native_ad_context);
        Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The media height keeps 16:9 of the screen width less four 8 dp paddings; on a 1080 px
        // screen at density 2.625, padding is 21 px, width 1080 - 84 = 996 and height (int) 560.25
        // = 560.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        int width = displayMetrics.widthPixels - padding * 2 * 2;
        int height = (int) (width * 0.5625f);
        adMedia.getLayoutParams().height = height;
        adMedia.setBackgroundColor(Color.WHITE);

        centerChildren(adMedia);

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adMedia.setNativeAd(nativeAd);
        adSocialContext.setText(nativeAd.getAdSocialContext());
        adCallToAction.setText(nativeAd.getAdCallToAction());

        // Added at index 0, so the ad choices view is the ad layout's first child.
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adView.addView(adChoicesView, 0);

        // Registers the whole ad layout, not just the button, for the ad library's click and
        // impression handling.
        nativeAd.registerViewForInteraction(adView);

        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * Adds CENTER_IN_PARENT to each child's layout params; a child whose params are not
     * RelativeLayout.LayoutParams throws on the cast, is skipped, and the loop goes on.
     */
    public final void centerChildren(RelativeLayout layout) {
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            Logger.debug(TAG, "setAlignChildFromRelativeLayout child: " + child);
            if (child != null) {
                try {
                    RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    rparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    child.setLayoutParams(rparams);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Builds the house install-app card from the item, with a fixed 4.25-star rating, and swaps it
     * into adContainer.
     */
    public final void renderInstallAppAd(final InstallAppItem item) {
        ViewGroup localAdView = (ViewGroup) getLayoutInflater(null).inflate(R.layout.layout_local_ad_app_install, null);

        ((ImageView) localAdView.findViewById(R.id.local_ad_app_icon)).setImageDrawable(item.getIcon());
        ((TextView) localAdView.findViewById(R.id.local_ad_headline)).setText(item.getName());
        ((TextView) localAdView.findViewById(R.id.local_ad_body)).setText(item.getDescription());
        ((RatingBar) localAdView.findViewById(R.id.local_ad_stars)).setRating(4.25f);

        ImageView imageView = localAdView.findViewById(R.id.local_ad_image);
        imageView.setImageResource(item.getImageRes());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        // Same 16:9 height as the native ad media, from the screen width less four 8 dp paddings.
        int width = displayMetrics.widthPixels - padding * 2 * 2;
        int height = (int) (width * 0.5625f);
        imageView.getLayoutParams().height = height;

        Button button = localAdView.findViewById(R.id.local_ad_call_to_action);
        button.setText(R.string.text_install_app);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page through the market scheme; if that throws, for example when
                // no app handles it, the same page opens as a web URL instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName()));
                    startActivity(intent);
                } catch (Exception ex) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + item.getPackageName()));
                    startActivity(intent);
                }
            }
        });

        adContainer.removeAllViews();
        adContainer.addView(localAdView);
    }
}
