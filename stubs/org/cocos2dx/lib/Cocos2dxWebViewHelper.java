/* Stand-in for the engine's web view helper: holds the game's web view for the native side. */
package org.cocos2dx.lib;

public class Cocos2dxWebViewHelper {
	private static Cocos2dxWebViewHelper sInstance = null;
	private final Cocos2dxWebView mWebView;

	public Cocos2dxWebViewHelper(Cocos2dxWebView webView) {
		mWebView = webView;
		sInstance = this;
	}

	public static Cocos2dxWebViewHelper getInstance() {
		return sInstance;
	}
}
