// Stand-in for Nokia's FullCanvas, which no registry serves: a Canvas that puts itself in
// full-screen mode, so the game draws on the whole screen and the soft keys reach keyPressed().
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * This stub accepts addCommand and setCommandListener, which Nokia's FullCanvas rejects with
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
