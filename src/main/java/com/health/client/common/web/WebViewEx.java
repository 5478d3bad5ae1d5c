/*
 * Wraps an Android WebView with fixed settings (JavaScript, DOM storage, zoom, file access,
 * default cache) and passes its callbacks on to listeners the app supplies. Every constructor runs
 * setupWebView. It installs two inner clients that forward page, progress, title, JavaScript
 * dialog and URL events to one PTWebViewListener, and file chooser requests to an
 * OnFileChoosedListener. Downloads come in through this class as DownloadListener and go to the
 * PTWebViewListener. Listeners are plain fields read when each callback fires, so they can be set
 * or swapped after construction. Callers run script with callJSFunction, pause and resume with
 * toggleWebViewState, and tear down with onDestroy.
 */
package com.health.client.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx extends WebView implements DownloadListener {
	private Context mContext;
	private OnFileChoosedListener mOnFileChoosedListener;
	/**
	 * Receives page, progress, title, dialog, URL and download events; while null, the forwarding
	 * callbacks fall back to the WebView's default handling and downloads are dropped.
	 */
	private PTWebViewListener mPTWebViewListener = null;

	/**
	 * 网页文字大小设置常量类
	 * 
	 */
	public static class ZoomSize {
		// 75%缩放
		public static final int SMALL = 75;

		// 100%缩放
		public static final int NORMAL = 100;

		// 125%缩放
		public static final int LARGE = 125;

		// 150%缩放
		public static final int LARGER = 150;
	}

	/**
	 * Each constructor keeps the context and then configures the view, so one inflated from XML
	 * gets the same settings as one created in code.
	 */
	public WebViewEx(Context context) {
		super(context);
		mContext = context;

		setupWebView(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		setupWebView(context);
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		setupWebView(context);
	}

	@SuppressLint("NewApi")
	private void setupWebView(Context context) {
		// History is cleared before the clients are installed; any exception from it is swallowed
		// so the rest of the setup still runs.
		try {
			clearHistory();
		} catch (Exception e) {
		}
		setWebChromeClient(new BTWebChromeClient());
		setWebViewClient(new PTWebViewClient());

		// This view is its own DownloadListener; onDownloadStart forwards each download to
		// mPTWebViewListener.
		setDownloadListener(this);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setUseWideViewPort(true);
		// 使用默认缓存模式
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// setDisplayZoomControls exists from API 11; with built-in zoom on and display controls
		// off, pinch zoom works without on-screen buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSettings().setDisplayZoomControls(false);
		}
	}

	public void setOnFileChoosedListener(OnFileChoosedListener on) {
		mOnFileChoosedListener = on;
	}

	/**
	 * Builds a javascript: URL and loads it, so funName and each argument go in as raw script
	 * text; string arguments must carry their own quotes. An empty funName does nothing, and no
	 * arguments gives javascript:f();.
	 */
	public void callJSFunction(String funName, String... objects) {
		if (TextUtils.isEmpty(funName)) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("javascript:" + funName + "(");

		if (null != objects && objects.length > 0) {
			int i = 0;
			// Every argument but the last is appended with a trailing comma, and empty ones are
			// skipped; the last is appended as is. Example: "f" with "1", "", "'x'": i=0 adds "1,
			// ", i=1 is skipped, the loop stops at i=2, and "'x'" gives javascript:f(1, 'x');.
			for (; i <= objects.length - 2; i++) {
				if (!TextUtils.isEmpty(objects[i])) {
					builder.append(objects[i] + ", ");
				}
			}
			builder.append(objects[i]);
		}

		builder.append(");");
		loadUrl(builder.toString());
	}

	/**
	 * The two overloads match the two file chooser paths: a single-Uri callback with an accept
	 * type, and a Uri-array callback with FileChooserParams.
	 */
	public interface OnFileChoosedListener {

		public void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType);

		public void onFileChoose(ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams);

	}

	private class PTWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The listener decides whether the app takes over the URL; without one, false lets the
			// WebView load it itself.
			if (mPTWebViewListener != null) {
				return mPTWebViewListener.shouldOverrideUrlLoading(WebViewEx.this, url);
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (mPTWebViewListener != null) {
				mPTWebViewListener.onPageStarted(WebViewEx.this, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (mPTWebViewListener != null) {
				mPTWebViewListener.onPageFinished(WebViewEx.this, url);
			}
		}

		@Override
		public void onPageCommitVisible(WebView view, String url) {
			super.onPageCommitVisible(view, url);

			if (mPTWebViewListener != null) {
				view.clearAnimation();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Keeps the default WebViewClient handling, which cancels the load on an SSL error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class BTWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			if (mPTWebViewListener != null) {
				mPTWebViewListener.onProgressChanged(WebViewEx.this, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			if (mPTWebViewListener != null) {
				mPTWebViewListener.onReceivedTitle(WebViewEx.this, title);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, "");
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, acceptType);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, acceptType);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning true tells the WebView that the listener now owns filePathCallback and
			// must call onReceiveValue, with null on cancel; false leaves the request unhandled.
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
				return true;
			}
			return false;
		}

		// JS对话框交给监听器处理；未设置监听器时由WebView默认处理
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (mPTWebViewListener != null) {
				// Returning true means the listener must call confirm or cancel on result; the
				// page's script waits until it does.
				mPTWebViewListener.onJsAlert(WebViewEx.this, url, message, result);
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onJsConfirm(WebViewEx.this, url, message, result);
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onJsPrompt(WebViewEx.this, url, message, defaultValue, result);
				return true;
			}
			return false;
		}

	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public static interface OnScrollChangedListener {
		public void OnScrollChanged(int l, int t, int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	public interface PTWebViewListener {
		public void onProgressChanged(WebViewEx view, int newProgress);

		public void onReceivedTitle(WebViewEx view, String title);

		public void onJsAlert(WebViewEx view, String url, String message, JsResult result);

		public void onJsConfirm(WebViewEx view, String url, String message, JsResult result);

		public void onJsPrompt(WebViewEx view, String url, String message, String defaultValue,
				JsPromptResult result);

		public boolean shouldOverrideUrlLoading(WebViewEx view, String url);

		public void onPageStarted(WebViewEx view, String url, Bitmap favicon);

		public void onPageFinished(WebViewEx view, String url);

		void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength);
	}

	public void setPTWebViewListener(PTWebViewListener ptWebViewListener) {
		this.mPTWebViewListener = ptWebViewListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 解决出现的：
		// java.lang.IllegalArgumentException: pointerIndex out of range
		// at android.view.MotionEvent.nativeGetAxisValue(Native Method)
		// 或者出现的
		// java.lang.IllegalArgumentException: Pointer index out of range
		try {
			// Swallowing the exception and returning false leaves the event uninterrupted, so it
			// goes on to the child views.
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Without a listener, download requests from pages are ignored.
		if (mPTWebViewListener != null) {
			mPTWebViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
		}
	}

	// 切换WebView的状态
	// true 切换到后台
	// false 切换到前台
	public void toggleWebViewState(boolean isBackground) {
		try {
			// Looks up WebView's public no-argument onPause or onResume by name and calls it on
			// this view; any lookup or call failure is ignored and the state stays as it was.
			Class.forName("android.webkit.WebView").getMethod(isBackground ? "onPause" : "onResume", (Class[]) null)
					.invoke(this, (Object[]) null);
		} catch (Exception e) {

		}
	}

	public void onDestroy() {
		// History is cleared before destroy, and after destroy the view must not be used. The
		// cookie removal goes through the process-wide CookieManager, so it clears cookies for
		// every WebView in the app. If an earlier step throws, the later ones are skipped.
		try {
			clearHistory();
			destroy();
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {
		}
	}

	public void setTextSize(WebSettings.TextSize size) {
		getSettings().setTextSize(size);
	}

	/**
	 * 设置网页文字缩放大小，参考zoomSize常量类
	 * 
	 * @param zoomSize
	 */
	public void setTextZoom(int zoomSize) {
		// The value is a percentage, as in ZoomSize; 100 keeps the page's own text size.
		getSettings().setTextZoom(zoomSize);
	}

}
