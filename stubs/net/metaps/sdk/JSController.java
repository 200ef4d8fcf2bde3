/*
 * Stand-in for the Metaps ad SDK's web view controller. The ad service is not rebuilt: start puts
 * its JavaScript bridge on the game's web view.
 */
package net.metaps.sdk;

import android.app.Activity;
import android.webkit.WebView;

public final class JSController {
	private JSController() {
	}

	public static void start(Activity activity, WebView webView, String appId, int mode) {
		webView.addJavascriptInterface(new JSController(), "metaps");
	}
}
