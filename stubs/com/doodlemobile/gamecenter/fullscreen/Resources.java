// Stand-in for the ad platform's listener types (an ad service is not rebuilt): the callbacks
// PlatformActivity registers with the Platform stand-in.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface GetServerTimeListener {
		void onServerTimeRecived(long serverTime);
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}

	public interface GetFullScreenResultListener {
		void onFullScreenResultRecived(String message, int retCode);
	}

	public interface FullScreenClickListener {
		void onFullScreenClicked();
	}
}
