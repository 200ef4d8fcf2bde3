/*
 * Adapts Android RectF to take an origin and a size, parsing string inputs with Float.parseFloat
 * first.
 */
package org.cocos2dx.cpp.graphics;

public class RectF extends android.graphics.RectF {

	public RectF(String str_x, String str_y, String str_width, String str_height) {
		this(Float.parseFloat(str_x), Float.parseFloat(str_y), 
				Float.parseFloat(str_width), Float.parseFloat(str_height));
	}
	
	public RectF(float x, float y, float width, float height) {
		// x=10, width=5 gives right=15.
		super(x, y, x + width, y + height);
	}
}
