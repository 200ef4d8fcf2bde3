/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib). The engine and its renderer are
 * not rebuilt: this loads the game's native library named in the manifest and calls init(), as the
 * engine does, with only the members the app calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	protected FrameLayout mFrameLayout = null;
	protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String libName = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA).metaData.getString("android.app.lib_name");
			System.loadLibrary(libName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		sContext = this;
		init();
	}

	/** The engine builds its own layout here; the game's activity replaces it. */
	public void init() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	protected boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
	}
}
