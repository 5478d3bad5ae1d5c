/*
 * Hosts one WebViewEx page whose address comes from the launching intent, with a title bar, a
 * progress bar and native dialogs for the page script's alerts, confirms and prompts. The listener
 * set in onCreate feeds page titles into a URL-to-title map and the title bar, drives the progress
 * bar, and rebinds the title bar's back action after each finished page. The back key and the
 * title bar step back through web history while the WebView can go back, and otherwise close the
 * activity. An mGoBack flag, set by the back key, lets the next navigation callback restore the
 * cached title of the page returned to. After a page finishes, a Handler loop keeps stepping the
 * progress bar until it reaches 110 and then hides it; onDestroy stops that loop and releases the
 * WebView and the title map.
 */
package com.health.client.common.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.view.TitleBar;

import java.util.HashMap;

public class WebActivity extends BaseActivity implements
        WebViewEx.OnFileChoosedListener {
    private static final String TAG = WebActivity.class.getSimpleName();

    protected View mParent;
    protected String mUrl;
    protected TitleBar mTitleBar;
    protected Button mRightView;
    protected Button mLeftView;
    /**
     * Read from the "web_type" extra, 0 when absent.
     */
    protected int mWebType;

    protected static final int MSG_PROGRESS = 1;

    protected WebViewProgressBar mWebViewProgressBar;

    protected WebViewEx mWebView;
    /**
     * URL-to-title map, created on the first title received and used to restore titles on back
     * navigation.
     */
    protected HashMap<String, String> mWebTitles;
    /**
     * Lets onPageStarted ignore callbacks that arrive after onDestroy.
     */
    protected boolean mDestroyed = false;

    /**
     * Becomes true once a page has finished loading.
     */
    protected boolean mCanClick = false;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDestroyed = false;

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("web_url");
            mWebType = intent.getIntExtra("web_type", 0);
            // A missing or empty "web_url" falls back to a fixed default address.
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = "http://www.taobao.com";
            }
        }

        setContentView(R.layout.web_activity);

        mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
        mParent = findViewById(R.id.parent);
        mWebView = (WebViewEx) findViewById(R.id.webview);
        mWebView.setOnFileChoosedListener(this);
        mWebView.setPTWebViewListener(new WebViewEx.PTWebViewListener() {

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                setWebViewProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                mTitleBar.setTitle(title);
                addWebTitles(view.getUrl(), title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
                // mGoBack is true only after a back-key history step, so the cached title of the
                // target URL is shown at once rather than waiting for onReceivedTitle.
                if (mGoBack) {
                    mTitleBar.setTitle(getWebTitle(url));
                }
                mGoBack = false;
                return false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                // Starts the auto-advance loop that finishes the bar after the page reports done.
                sendProgressMsgIfNeed();

                mGoBack = false;
                // The back action is rebound after every finished page, because it captures
                // canGoBack as it stood at that moment.
                updateTitleBar(view.canGoBack());
                mCanClick = true;
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                if (mDestroyed) {
                    return;
                }
                if (mGoBack) {
                    mTitleBar.setTitle(getWebTitle(url));
                }
                mGoBack = false;
            }

            @Override
            public void onJsPrompt(WebViewEx view, String url, String message,
                                   String defaultValue, final JsPromptResult result) {
                // The page's script waits until the result is confirmed or cancelled.
                final EditText input = new EditText(WebActivity.this);
                input.setText(defaultValue);
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(message)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(input.getText().toString());
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onJsConfirm(WebViewEx view, String url, String message,
                                    final JsResult result) {
                // The page's script waits until the result is confirmed or cancelled.
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onJsAlert(WebViewEx view, String url, String message,
                                  JsResult result) {
                new AlertDialog.Builder(WebActivity.this)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.confirm), null)
                        .show();

                // The result is confirmed immediately, so the script resumes without waiting for
                // the dialog to be dismissed.
                result.confirm();
            }

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads go to whatever app handles ACTION_VIEW. If none does, the download
                // is skipped.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can view this link.
                }
            }
        });
        // Assigned before loadWeb, so title callbacks that come from the load find it set.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);

        init();

        loadWeb();
    }

    private void sendProgressMsgIfNeed() {
        // Each message runs one tick of the loop; below 110 a tick calls increaseAuto(1) on the
        // bar and reschedules itself 20 ms later.
        if (mWebViewProgressBar != null && mWebViewProgressBar.getProgress() < 110 && mHandler != null) {
            mHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    // Keeps advancing the progress bar after the page finished until it is full
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                if (increaseAuto()) {
                    // mHandler is nulled in onDestroy, so a tick already being handled stops
                    // rescheduling.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 20);
                    }
                }
            }
        }
    };

    private boolean increaseAuto() {
        if (mWebViewProgressBar != null) {
            if (mWebViewProgressBar.getProgress() >= 110) {
                setWebViewProgressVisible(false);
                if (mHandler != null) {
                    // onPageFinished can fire more than once and start parallel loops; clearing
                    // all queued ticks here ends every one of them together.
                    mHandler.removeMessages(MSG_PROGRESS);
                }
                return false;
            }
            mWebViewProgressBar.increaseAuto(1);
            return true;
        }
        return false;
    }

    protected void init() {
    }

    private void loadWeb() {
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void updateTitleBar(final boolean canGoBack) {
        mTitleBar.setLeftTool(1);
        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

            @Override
            public void onBack(View view) {
                if (canGoBack) {
                    back(true);
                } else {
                    WebActivity.this.finish();
                }
            }
        });
    }

    private void setWebViewProgress(int progress) {
        if (mWebViewProgressBar != null) {
            mWebViewProgressBar.setProgress(progress);
        }
    }

    private void setWebViewProgressVisible(boolean visible) {
        if (mWebViewProgressBar != null) {
            if (visible) {
                // Both INVISIBLE and GONE count as hidden, and hiding always uses GONE, which
                // removes the bar from the layout.
                if (mWebViewProgressBar.getVisibility() == View.INVISIBLE
                        || mWebViewProgressBar.getVisibility() == View.GONE) {
                    mWebViewProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (mWebViewProgressBar.getVisibility() == View.VISIBLE) {
                    mWebViewProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set by a back-key down in this activity, so a key-up whose down happened elsewhere, such as
     * on the previous screen, is passed on with false.
     */
    private boolean mPressKeyDown = false;
    private boolean mGoBack = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPressKeyDown) {
                return false;
            }
            mPressKeyDown = false;
            if (mWebView != null && mWebView.canGoBack()) {
                back(true);
                // goBack only starts navigation, so the flag is set before the page callbacks that
                // read and reset it.
                mGoBack = true;
            } else {
                back(false);
            }
            // The back key is consumed in both branches, so the default back handling never runs
            // for it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressKeyDown = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses can override this to change what a history step or a close does.
     */
    protected void back(boolean isGoBack) {
        if (isGoBack) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;

        // Dropping queued ticks and nulling the handler keeps the progress loop from touching
        // views after destruction; every other use checks for null.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mWebView != null) {
            // WebViewEx's own teardown, run after the superclass's onDestroy.
            mWebView.onDestroy();
        }
        if (mWebTitles != null) {
            mWebTitles.clear();
            mWebTitles = null;
        }
    }

    private void addWebTitles(String url, String title) {
        // Empty URLs or titles are not stored. A URL seen again keeps only its newest title.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            if (mWebTitles == null) {
                mWebTitles = new HashMap<String, String>();
            }
            mWebTitles.remove(url);
            mWebTitles.put(url, title);
        }
    }

    private String getWebTitle(String url) {
        // An empty string means no title is known, for an empty URL as well as an uncached one.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (mWebTitles != null && mWebTitles.containsKey(url)) {
            return mWebTitles.get(url);
        }
        return "";
    }

    // No file is picked here: the request is answered with null (cancelled), so the WebView
    // delivers later chooser requests.
    @Override
    public void onFileChoose(ValueCallback<Uri> callback, String acceptType) {
        callback.onReceiveValue(null);
    }

    /**
     * The array-callback form of the chooser request, likewise answered with null.
     */
    @Override
    public void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        filePathCallback.onReceiveValue(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Paired with onPause, which passes true.
            mWebView.toggleWebViewState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    /**
     * It has no members; the protected constructor limits instances to this package and to
     * subclasses.
     */
    public class JsToAndroid {

        protected JsToAndroid() {

        }
    }
}
