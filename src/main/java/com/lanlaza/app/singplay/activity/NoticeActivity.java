/*
 * Shows a NoticeManager.Notice, passed as a serialized extra, over a transparent window. The
 * notice content is loaded in a WebView, with OK and Cancel buttons below it. The notice's flag
 * decides the buttons: with flag 0 only OK shows and it closes the screen. Any other flag shows
 * Cancel, and OK opens the app's store page. OK marks the notice as read either way.
 * NoticeWebViewClient toggles the progress bar around page loads and routes one store URL out of
 * the WebView.
 */
package com.lanlaza.app.singplay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.audio.decode.ViewAnimations;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.manager.NoticeManager;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    public NoticeManager.Notice notice;
    public ViewGroup contentContainer;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Reads the notice field, so it may run only after onCreate has assigned a non-null notice.
     */
    public final void initViews() {
        setContentView(R.layout.activity_notice);

        contentContainer = findViewById(R.id.content_container);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebViewClient(new NoticeWebViewClient());
        // The notice text is loaded only when it is a valid URL; anything else leaves the WebView
        // empty while the buttons still work.
        if (URLUtil.isValidUrl(notice.getNotice())) {
            webView.loadUrl(notice.getNotice());
        }

        progressBar = findViewById(R.id.progress);

        Button cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        Button ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        if (notice.getFlag() == 0) {
            cancel.setVisibility(View.GONE);
        }

        // Fades the content in over 250 ms, so it appears against the transparent window rather
        // than all at once.
        ViewAnimations.fadeIn(contentContainer, 250);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                if (notice.getFlag() == 0) {
                    ActivityCompat.finishAfterTransition(this);
                } else {
                    // Without an app that handles the market scheme, the exception is logged and
                    // the screen stays open.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanlaza.app.singplay")));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both branches, so the notice is marked read even when the store could
                // not be opened.
                SingPlay.getNoticeManager().markAsRead(notice);
                break;

            case R.id.cancel:
                ActivityCompat.finishAfterTransition(this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so only the notice content is drawn over the previous
        // screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        notice = (NoticeManager.Notice) getIntent().getSerializableExtra("extra_notice");
        // A missing extra closes the screen before any view is built, so initViews never sees a
        // null notice.
        if (notice == null) {
            finish();
        } else {
            initViews();
        }
    }

    public class NoticeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load this store URL itself; every other URL gets
            // the default handling.
            if (url.equals("https://itunes.apple.com/kr/app/singplay-karaoke-from-your/id1032281118?mt=8")) {
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar shows for each page that starts loading and hides in
            // onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Opens the store link externally and reloads the notice page.
            if (url.equals("https://itunes.apple.com/kr/app/singplay-karaoke-from-your/id1032281118?mt=8")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                view.loadUrl(notice.getNotice());
            } else {
                super.onLoadResource(view, url);
            }
        }
    }

}
