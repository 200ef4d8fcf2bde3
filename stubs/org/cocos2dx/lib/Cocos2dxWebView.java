/*
 * Stand-in for the engine's web view: a WebView whose onJsCallBack hands the game's callback URL
 * to the page's onJsCallBack function.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public class Cocos2dxWebView extends WebView {
	public Cocos2dxWebView(Context context, int viewTag) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public void onJsCallBack(String url) {
		loadUrl("javascript:onJsCallBack(" + JSONObject.quote(url) + ")");
	}
}
