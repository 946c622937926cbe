package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the JSR-135 video control, which MicroEmulator does not ship: only the members that
 * VideoPlayer calls. MicroEmulator gives no video player, so nothing implements it here.
 */
public interface VideoControl extends Control
{
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height);

	void setDisplayFullScreen(boolean fullScreen);

	void setVisible(boolean visible);
}
