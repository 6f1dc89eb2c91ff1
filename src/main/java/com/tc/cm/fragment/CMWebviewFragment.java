/*
 * Hosts a full-size WebView whose pages call the app through a JavaScript object named CMWebApp,
 * and relays those calls and page-finished events to one CMWebEventListener on the UI thread. The
 * WebView exists only after onCreateView, so the other public methods rely on that having run, and
 * the listener must be set before a page finishes or calls the bridge.
 */
package com.tc.cm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tc.TCFragment;

public class CMWebviewFragment extends TCFragment {
	/**
	 * Callbacks the host implements; the bridge and page-finished hook invoke each one on the UI
	 * thread.
	 */
	public interface CMWebEventListener {
		void setTitle(String title);

		void gotoMyOrder();

		void onPageFinished();

		void disableBack(boolean isDisable);

		void disableFav(boolean isDisable);

		void detailInfo(String id, String name);
	}

	private WebView webView;
	private CMWebEventListener listener;
	/**
	 * Set from the JavaScript bridge thread, read on the UI thread when back is handled.
	 */
	private boolean needCheckEmpty;

	public void setCMWebEventListener(CMWebEventListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new CMWebBridge(), "CMWebApp");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished();
			}
		});
		return webView;
	}

	/**
	 * JavascriptInterface methods run on a WebView background thread, so each one except
	 * needCheckEmpty posts its listener call to the UI queue.
	 */
	public class CMWebBridge {
		@JavascriptInterface
		public void setTitle(final String title) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					listener.setTitle(title);
				}
			});
		}

		@JavascriptInterface
		public void gotoMyOrder() {
			webView.post(new Runnable() {
				@Override
				public void run() {
					listener.gotoMyOrder();
				}
			});
		}

		@JavascriptInterface
		public void disableBack(final boolean isDisable) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					listener.disableBack(isDisable);
				}
			});
		}

		@JavascriptInterface
		public void disableFav(final boolean isDisable) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					listener.disableFav(isDisable);
				}
			});
		}

		@JavascriptInterface
		public void detailInfo(final String id, final String name) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					listener.detailInfo(id, name);
				}
			});
		}

		@JavascriptInterface
		public void needCheckEmpty(boolean isNeed) {
			needCheckEmpty = isNeed;
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public boolean isOrderCheckPage() {
		// String.valueOf turns a null URL, before any load, into "null", so the check yields false
		// instead of throwing.
		return String.valueOf(webView.getUrl()).contains("/orders/check");
	}

	/**
	 * Returns the flag so the caller can skip its default back action; when set, it also shows a
	 * confirm dialog whose OK finishes the activity.
	 */
	public boolean isNeedcheckEmpty() {
		if (needCheckEmpty) {
			new AlertDialog.Builder(getActivity()).setMessage("确定要离开吗？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).show();
		}
		return needCheckEmpty;
	}

	public Bitmap getViewShot(boolean whole) {
		int width = webView.getMeasuredWidth();
		// For a whole page, content height in CSS pixels times the zoom scale gives screen pixels,
		// e.g. 2000 × 1.5 = 3000.
		int height = whole ? (int) (webView.getContentHeight() * webView.getScale()) : webView.getMeasuredHeight();
		// A zero width or height, as before layout, yields null.
		if (width * height == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
