/*
 * Stand-in for the cocos2d-x engine's GL view. No GL thread runs: it keeps the touch rects that the
 * game adds and whether touches go through to the web view beneath it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final List<RectF> mRects = new ArrayList<RectF>();
	private boolean mWebViewTouchEvent = true;
	private Cocos2dxRenderer mRenderer;
	private Cocos2dxEditText mEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mRenderer = renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
	}

	public void addRect(RectF rect) {
		mRects.add(rect);
	}

	public void removeAllRect() {
		mRects.clear();
	}

	/** The rects the game has added, in order. */
	public List<RectF> getRects() {
		return mRects;
	}

	public void setWebViewTouchEvent(boolean enabled) {
		mWebViewTouchEvent = enabled;
	}

	public boolean getWebViewTouchEvent() {
		return mWebViewTouchEvent;
	}
}
