/*
 * Shows the page whose address arrives in the "url" intent extra in an in-app WebView, with a
 * progress bar and a close button. initView reads the address and initData configures the WebView
 * and then loads it, so the extra must be read before initData runs. Downloads are passed to
 * whichever installed app handles ACTION_VIEW for the link, pages with certificate errors are not
 * loaded, and the back key steps through the WebView's history before leaving. Closing posts the
 * "sdkshow" EventBus event and finishes.
 */
package com.melvilix.djtj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilix.djtj.base.BaseTActivity;

import org.simple.eventbus.EventBus;

public class WebActivity extends BaseTActivity {
    private  ImageView mImgreturn, mImgshudown;
    private TextView mTitleText ;
    private final String TAG = getClass().getSimpleName();
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * mUrl stays null when the intent carries no "url" extra.
     */
    private String mUrl, downUrl;
    @Override
    protected int getLandLayoutId() {
        return getResources().getIdentifier("webactivity", "layout", getPackageName());
    }

    @Override
    protected int getPortraitLayoutId() {
        return getResources().getIdentifier("webactivity", "layout", getPackageName());
    }

    @Override
    protected void initData() {
        mTitleText.setText("7723");
        // Only the close icon works on this screen: the return icon is hidden but keeps its space,
        // and the close listener is set here because initListener is empty.
        mImgreturn.setVisibility(View.INVISIBLE);
        mImgshudown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(200, "sdkshow");
                finish();
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple-window support on, the WebView asks its WebChromeClient to create new
        // windows; the client below does not override onCreateWindow, whose default declines, so
        // such requests open no window.
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        // Cached copies are used whenever present, even if expired; the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load of any page whose certificate fails
                // validation, and this class shows no error page or message for it.
                handler.cancel();
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hand downloads over to an external app
                Uri uri = Uri.parse(url);
                // If no installed app can handle the URI, the download is dropped and the page stays.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden with GONE and nothing in this class makes it visible
                // again, so later loads, such as a link followed on the page, show no progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }
        });
        // Loads the address read in initView.
        mWebView.loadUrl(mUrl);
    }
    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves to the previous page in the WebView's history; only when there is no
        // earlier page does the normal activity handling of the key run.
        if((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void findviewId() {
        // Each view is resolved by name from the "webactivity" layout; a missing name leaves the
        // field null, and initData throws on its first use.
        mImgreturn = (ImageView) findViewById(
                getResources().getIdentifier("title_return", "id", getPackageName()));

        mImgshudown = (ImageView) findViewById(
                getResources().getIdentifier("title_shutdown", "id", getPackageName()));
        mTitleText = (TextView) findViewById(
                getResources().getIdentifier("title_text", "id", getPackageName()));
        mWebView = (WebView) findViewById(
                getResources().getIdentifier("webview", "id", getPackageName()));
        mProgressBar = (ProgressBar) findViewById(
                getResources().getIdentifier("progressBar", "id", getPackageName()));

    }
}
