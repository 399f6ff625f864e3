/*
 * Shows the third-party login page in a WebView and closes once navigation reaches the callback
 * URL. It returns that URL and any invite code to the caller with result code 0.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclick.android.MobclickAgent;

/***
 * 第三方登录的浏览器 
 */
public class WebViewOAthActivity extends Activity {

	private WebView mWebView;
	private WebViewClient mWebViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewoauth);
		MobclickAgent.onError(this);
		
		final String requestUrl = getIntent().getStringExtra("reqeust_url");
		final String callback = getIntent().getStringExtra("callback_url");
		// Not used by the page itself; it is only echoed back in the result.
		final String codeString = getIntent().getStringExtra("invite_code");
		
		mWebView = (WebView) findViewById(R.id.webviewoauth);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebViewClient = new WebViewClient() {
			
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	return stopOnCallback(url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// The check is repeated here because loads such as the initial loadUrl do not pass
            	// through shouldOverrideUrlLoading; loading stops so the callback page is not
            	// shown.
            	if (stopOnCallback(url)) {
            		view.stopLoading();
            	}
            }
            
            // Matches by prefix, so a callback URL with an appended query string still matches and
            // is returned whole.
            private boolean stopOnCallback(String url) {
    			if (url.startsWith(callback)) {
    				Intent intent = new Intent();
    				intent.putExtra("callback_url", url);
    				intent.putExtra("invite_code", codeString);
    				setResult(0, intent);
    				finish();
    				return true;
    			}
            	return false;
            }
            
            

		};
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(requestUrl);
	}

	 @Override
	 protected void onResume() {
		 MobclickAgent.onResume(this);
		 super.onResume();
	 }
	
	 @Override
	 protected void onPause() {
		 MobclickAgent.onPause(this);
		 super.onPause();
	 }
	
}
