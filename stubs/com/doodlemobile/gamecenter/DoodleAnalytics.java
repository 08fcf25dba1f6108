// Stand-in for the ad platform's Application class (an analytics service is not rebuilt):
// the app's App extends it; it adds nothing to Application.
package com.doodlemobile.gamecenter;

import android.app.Application;

public class DoodleAnalytics extends Application {
}
