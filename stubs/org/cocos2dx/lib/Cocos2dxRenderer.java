/* Stand-in for the cocos2d-x engine's renderer: the renderer is not rebuilt. */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
