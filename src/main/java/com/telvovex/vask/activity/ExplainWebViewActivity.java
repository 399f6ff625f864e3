/*
 * Shows the page from the WEB_URL intent extra in a WebView with JavaScript and zoom enabled,
 * under a title text chosen by that URL. Two fixed URLs get built-in explanation strings, and any
 * other URL shows the TREASURE_DESC extra. A progress bar tracks page loads, and Back walks the
 * WebView history before closing.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ExplainWebViewActivity extends Activity {

	private WebView webView;
	private String mUrl = "";
	private View mBackView;
	private TextView mExplainView;
	private ProgressBar pb;
	private String desc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_webview);
		mUrl = getIntent().getStringExtra("WEB_URL");
		desc = getIntent().getStringExtra("TREASURE_DESC");
		webViewInit(mUrl);
	}

	private void webViewInit(String url) {
		mBackView = findViewById(R.id.explain_back_layout);
		pb = (ProgressBar) findViewById(R.id.pb);

		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExplainWebViewActivity.this.finish();

			}
		});
		mExplainView = (TextView) findViewById(R.id.explain_tv);
		// Calling equals on the constant means a missing URL extra (null) just falls through to
		// the description text.
		if ("http://app.example/mobile/score".equals(url)) {
			mExplainView.setText(getString(R.string.explain_riches));
		} else if ("http://app.example/mobile/level".equals(url)) {
			mExplainView.setText(getString(R.string.explain_level));
		} else {
			mExplainView.setText(desc);
		}
		webView = (WebView) findViewById(R.id.event_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.loadUrl(url);
		// The bar is shown at each page start and hidden at each finish, including on links
		// followed inside the page.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			// Returning the default result keeps clicked links loading inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: it steps back through the page history, or closes the
		// activity when there is none; other keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	public static final String TAG = "TAG";
}
