/*
 * Static helpers: shared scratch vectors, a memory-based performance level that also tunes
 * ImageLoaderFun, memory figures in millions of bytes, a logging checked cast, a sleep in seconds
 * and the device name.
 */
package lorveRel.belvizo.util;

import android.os.Build;

import lorveRel.belvizo.avatar.math.Vector2;

public class CommonUtils {
	/**
	 * These are process-wide instances, so every caller using them works on the same objects.
	 */
	static public final Vector2 temp1 = new Vector2();
	static public final Vector2 temp2 = new Vector2();
	static public final Vector2 temp3 = new Vector2();
	static public final Vector2 temp4 = new Vector2();
	
	static public final int BAD = 0;
	static public final int GOOD = 1;
	static public final int VERYGOOD = 2;
	
	/**
	 * Stays BAD until checkPerformance runs.
	 */
	static private int performaceLevel = BAD;
	
	/**
	 * check how much memory this application may use and set the performance level accordingly.
	 */
	public static void checkPerformance(int screenW,int screenH){
		float maxMem = getMaxMemory();
		
		// A maxMemory of 64,000,000 bytes reads as 64 and gives VERYGOOD. Exactly 60 falls to
		// GOOD.
		if(maxMem>60){
			performaceLevel = VERYGOOD;
		}
		else if(maxMem>30){
			performaceLevel = GOOD;
		}
		else{
			performaceLevel = BAD;
		}
		
		//init image loader on certain device capability
		ImageLoaderFun.adjustToPerformance(performaceLevel, screenW, screenH);
	}
	
	public static int getPerformanceLevel(){
		return performaceLevel;
	}
	
	public static float getMaxMemory(){
		return Runtime.getRuntime().maxMemory() / 1000000f;
	}
	
	public static float getTotalMemory(){
		return Runtime.getRuntime().totalMemory() / 1000000f;
	}
	
	public static float getUsedMemory(){
		Runtime runtime = Runtime.getRuntime();
		Long used = runtime.totalMemory() - runtime.freeMemory();
		return used / 1000000f;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T cast(Class<T> aClass, Object obj) {
		// A null obj is never an instance, so the method logs null and returns null.
		if (aClass.isInstance(obj)) {
			//return type <T> depending on the parameter aClass
			return aClass.cast(obj);
		} else {
			Log.d(CommonUtils.class, "can not cast " + (obj == null ? null : obj.getClass()) + " to "
					+ aClass);
			return null;
		}
	}
	
	public static void sleep(float seconds){
		long mills = (long) (seconds*1000);
		// 0.5 seconds sleeps 500 ms. An interruption is logged and the method returns early.
		try {
			Thread.sleep(mills);
		} catch (Exception e) {
			Log.e(CommonUtils.class, "thread sleep error.");
		}
	}
		
	public static String getDeviceType(){
		return Build.DEVICE;
	}
}
