package com.belvizo.utils;

/**
 * Small helpers that wrap Android platform calls.
 */
public class AndroidUtils {
		/**
		 *  get the process id
		 * @return
		 */
	    public static int getPid() {
	        // The id of the process this code runs in.
	        return android.os.Process.myPid();
	    }

}
